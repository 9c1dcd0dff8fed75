/*
 * Stores the service endpoint, login and per-widget record ids as strings in one private
 * SharedPreferences file. Each getter and setter pair maps to a fixed key. Record ids add the
 * widget id to their key, so each app widget keeps its own sensor and controller choice. Reads
 * fall back to an empty default, except the service URL, which falls back to the built-in
 * SERVICE_URI.
 */
package dk.solrerex.exaqt.monitor.transport;

import android.content.Context;
import android.content.SharedPreferences;

public class SoapPreferences
{

  private static final String SERVICE_URI_PREF = "SERVICE_URI";

  private static final String SERVICE_USERNAME_PREF = "SERVICE_USERNAME";
  private static final String SERVICE_PASSWORD_PREF = "SERVICE_PASSWORD";

  private static final String SENSOR_RECORDID_PREF = "SENSOR_RECORDID";
  private static final String CONTROLLER_RECORDID_PREF = "CONTROLLER_RECORDID";

  private static final String PREFS_NAME = "ExaqtMonitorFile";
  private static final String SERVICE_URI = "http://localhost/ExaqtServerService.svc/service";

  /**
   * Must be non-null; every read and write opens the preferences file through it.
   */
  private Context _context = null;


  public SoapPreferences(Context context) {
    _context = context;
  }

  public String getServiceUrl()
  {
    return getSharedPreference(SERVICE_URI_PREF);
  }

  public void setServiceUrl(String url)
  {
    setSharedPreference(SERVICE_URI_PREF,url);
  }


  public String getUserName()
  {
    return getSharedPreference(SERVICE_USERNAME_PREF);
  }

  public void setUserName(String userName)
  {
    setSharedPreference(SERVICE_USERNAME_PREF,userName);
  }

  public String getPassword()
  {
    return getSharedPreference(SERVICE_PASSWORD_PREF);
  }

  public void setPassword(String password)
  {
    setSharedPreference(SERVICE_PASSWORD_PREF,password);
  }

  /**
   * The key is the prefix plus the widget id, for example SENSOR_RECORDID_5 for widget 5; a widget
   * that was never set gets the empty default.
   */
  public String getSensorRecordId(int appWidgetId)
  {
    return getSharedPreference(SENSOR_RECORDID_PREF+"_"+appWidgetId);
  }
  
  public void setSensorRecordId(int appWidgetId, String sensorRecordId)
  {
    setSharedPreference(SENSOR_RECORDID_PREF+"_"+appWidgetId,sensorRecordId);
  }

  public String getControllerRecordId(int appWidgetId)
  {
    return getSharedPreference(CONTROLLER_RECORDID_PREF+"_"+appWidgetId);
  }

  public void setControllerRecordId(int appWidgetId, String controllerRecordId)
  {
    setSharedPreference(CONTROLLER_RECORDID_PREF+"_"+appWidgetId,controllerRecordId);
  }


  private String getSharedPreference(String parameter)
  {
    SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    
    //Only the service URL has a non-empty default
    String defaultString = "";
    // The check compares the whole key, so the per-widget keys, which carry a suffix, never pick
    // up the URL default.
    if (parameter.equals(SERVICE_URI_PREF))
      defaultString = SERVICE_URI;

    return settings.getString(parameter, defaultString);
  }


  private void setSharedPreference(String parameter, String value)
  {
    SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    // Every value is stored as a string, including record ids; reading the same key with a
    // different type would fail.
    editor.putString(parameter, value);

    // Commit the edits
    editor.commit();
  }

}

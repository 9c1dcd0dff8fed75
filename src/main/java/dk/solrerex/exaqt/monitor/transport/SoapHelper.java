/*
 * Builds SOAP 1.1 requests and sends them to one service endpoint using the credentials given at
 * construction. invokeMethod chains getSoapObject, getEnvelope and makeCall. An empty request for
 * the given namespace and method is wrapped in an envelope with .NET-style encoding, type mappings
 * for the model classes and marshals for GUID, date and float values. The envelope is then posted
 * with the soap action, and the response body is returned as a SoapObject. The endpoint and
 * credentials are shared by every call made through one instance.
 */
package dk.solrerex.exaqt.monitor.transport;

import dk.solrerex.exaqt.marshal.MarshalGuid;
import dk.solrerex.exaqt.model.Controller;
import dk.solrerex.exaqt.model.Event;
import dk.solrerex.exaqt.model.EventType;
import dk.solrerex.exaqt.model.Measurement;
import dk.solrerex.exaqt.model.Section;
import dk.solrerex.exaqt.model.Sensor;
import dk.solrerex.exaqt.model.SensorType;
import dk.solrerex.exaqt.model.Setting;
import dk.solrerex.exaqt.model.SettingType;
import dk.solrerex.exaqt.model.SettingValue;
import dk.solrerex.exaqt.model.StatusType;
import dk.solrerex.exaqt.model.Unit;
import dk.solrerex.exaqt.model.UnitType;

import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class SoapHelper
{
  /**
   * Set once in the constructor; makeCall builds a new transport from these on every call.
   */
  private String _url;
  private String _userName;
  private String _password;
  
  public SoapHelper(String url, String userName, String password)
  {
    _url = url;
    _userName = userName;
    _password = password;
  }

  /**
   * Sends a request with no parameters. To pass arguments, build the object with getSoapObject,
   * add properties to it, and then call getEnvelope and makeCall directly.
   */
  public SoapObject invokeMethod(String nameSpace, String methodName, String soapAction)
  {
    return makeCall(getEnvelope(
                                getSoapObject(nameSpace,methodName)
                                 ), soapAction);
  }

  public SoapObject getSoapObject(String nameSpace, String methodName)
  {
    return new SoapObject(nameSpace, methodName);
  }

  public SoapSerializationEnvelope getEnvelope(SoapObject requestSoapObject)
  {
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

    // Selects ksoap2's .NET-compatible encoding of the request body.
    envelope.dotNet = true;

    envelope.setOutputSoapObject(requestSoapObject);
    
    // Each mapping lets ksoap2 turn a response element with this namespace and type name into an
    // instance of the matching model class; unmapped complex types come back as plain SoapObject
    // trees.
    String namespace = "http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model";
    envelope.addMapping(namespace, "Section", new Section().getClass());
    envelope.addMapping(namespace, "Unit", new Unit().getClass());
    envelope.addMapping(namespace, "UnitType", new UnitType().getClass());
    envelope.addMapping(namespace, "Controller", new Controller().getClass());
    envelope.addMapping(namespace, "Sensor", new Sensor().getClass());
    envelope.addMapping(namespace, "SensorType", new SensorType().getClass());
    envelope.addMapping(namespace, "StatusType", new StatusType().getClass());
    envelope.addMapping(namespace, "Measurement", new Measurement().getClass());
    envelope.addMapping(namespace, "Event", new Event().getClass());
    envelope.addMapping(namespace, "EventType", new EventType().getClass());
    envelope.addMapping(namespace, "Setting", new Setting().getClass());
    envelope.addMapping(namespace, "SettingType", new SettingType().getClass());
    envelope.addMapping(namespace, "SettingValue", new SettingValue().getClass());

    //MarshalGuid provides support for the GUID data type
    MarshalGuid mg = new MarshalGuid();
    mg.register(envelope);

    //MarshalDate handles date values in the envelope
    MarshalDate mDate = new MarshalDate();
    mDate.register(envelope);

    //MarshalFloat handles float values in the envelope
    MarshalFloat mFloat = new MarshalFloat();
    mFloat.register(envelope);

    return envelope;
  }

  /**
   * Returns null whenever the call or the cast fails, because every exception is caught and only
   * printed, so callers must check the result for null.
   */
  public SoapObject makeCall(SoapSerializationEnvelope envelope, String soapAction)
  {
    SoapObject response = null;

    //create and call  
    HttpTransportExaqt androidHttpTransport = new HttpTransportExaqt(_url);

    //Set user name and password for authentication
    androidHttpTransport.setUsername(_userName);
    androidHttpTransport.setPassword(_password);    

    try
    {
      //Make the soap call.
      androidHttpTransport.call(soapAction, envelope);
      
      // getResponse yields the body's result element; if that is not a SoapObject, such as a
      // primitive result, the cast throws and the catch leaves response null.
      response = (SoapObject)envelope.getResponse();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return response;
  }

}

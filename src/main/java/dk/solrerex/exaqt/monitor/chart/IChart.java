/*
 * Contract for a chart that reports a name and description and can be shown either as a launchable
 * Intent or as an embeddable View.
 */
package dk.solrerex.exaqt.monitor.chart;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public interface IChart {

    public static final String NAME = "name";
    public static final String DESC = "desc";

    public String getName();
    public String getDesc();
    public Intent execute(Context context);
    public View executeView(Context context);
}

/*
 * Shows the task screen: it inflates the task layout without attaching it, blanks the label text
 * and keeps the root view. It loads no data and sets no listeners.
 */
package dk.solrerex.exaqt.monitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class TaskFragment extends SherlockFragment {

    private View mTaskView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mTaskView = inflater.inflate(R.layout.task_layout, container, false);
        TextView mTaskTextLabelView = (TextView) mTaskView.findViewById(R.id.task_text_label);
        mTaskTextLabelView.setText("");
        return mTaskView;
    }

}

/*
 * Turns the current user's task list into list rows, each with the task id and an open or done
 * label. A null task list leaves the list empty. The close button only finishes.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.TaskItem;
import com.renlalia.uc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's tasks, as the "gettasklist" reply left them in User, each with its state
 * (status 3 finished, any other still open).
 */
public class TaskTabActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tasktabactivity);
		((TextView) findViewById(R.id.title)).setText(R.string.tasks);
		ArrayList<String> rows = new ArrayList<String>();
		List<TaskItem> tasks = getCurrentUser().getListTask();
		if (tasks != null) {
			for (TaskItem t : tasks) {
				// The status is checked for null before the comparison, because unboxing a null
				// status would throw. A null status counts as open. Example: status 3 shows done;
				// 1 or null shows open.
				boolean done = t.getTaskStatus() != null && t.getTaskStatus() == 3;
				rows.add(getString(R.string.task_row, String.valueOf(t.getTaskID()),
						getString(done ? R.string.task_done : R.string.task_open)));
			}
		}
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}

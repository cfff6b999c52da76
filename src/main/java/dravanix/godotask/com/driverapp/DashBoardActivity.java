/*
 * Shows the dashboard and opens one of the four job list screens from each of its buttons.
 */
package dravanix.godotask.com.driverapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Opens each of the four job lists.
 */
public class DashBoardActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        // The two arrays are paired by index, buttons[i] opening lists[i], so a new list must go
        // into both at the same position.
        int[] buttons = {R.id.alljobs, R.id.pendingjobs, R.id.completejobs, R.id.incompletejobs};
        Class<?>[] lists = {AllJobsList.class, PendingJobList.class, CompleteJobList.class, IncompleteJobList.class};
        for (int i = 0; i < buttons.length; i++) {
            // Copied into a final local because the anonymous listener can only capture final
            // variables.
            final Class<?> list = lists[i];
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(DashBoardActivity.this, list));
                }
            });
        }
    }
}

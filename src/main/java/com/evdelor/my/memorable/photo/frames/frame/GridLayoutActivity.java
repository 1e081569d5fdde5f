/*
 * Shows a grid of frame thumbnails and, when a cell is tapped, returns that cell's position to the
 * caller in the "result" extra with RESULT_OK, then closes.
 */
package com.evdelor.my.memorable.photo.frames.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evdelor.my.memorable.photo.frames.R;

public class GridLayoutActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.grid_layout);

        GridView gridView = findViewById(R.id.grid_view);
        // The adapter is attached only when the launching intent's "SelectObjectCode" extra is 1;
        // with any other value the grid has no adapter and shows no cells.
        if (getIntent().getExtras().getInt("SelectObjectCode") == 1)
            gridView.setAdapter(new ThumbnailAdapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                Intent intent = new Intent();
                // The position is the zero-based index into the adapter's thumbnail array, so
                // tapping the first cell returns 0.
                intent.putExtra("result", position);
                GridLayoutActivity.this.setResult(RESULT_OK, intent);
                GridLayoutActivity.this.finish();
            }
        });
    }
}

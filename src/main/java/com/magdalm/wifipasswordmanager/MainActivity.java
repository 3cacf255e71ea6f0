/*
 * Shows the saved backups in a RecyclerView, asks for storage write permission at start and wires
 * the toolbar menu. The search box filters the list as its text changes, one item writes a new
 * backup and reloads the list, and another opens the premium dialog. The adapter is built in
 * onCreate and used later by the menu callbacks, so onCreate must run first, which the activity
 * lifecycle ensures.
 */
package com.magdalm.wifipasswordmanager;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import adapter.BackupAdapter;

import app.wifi.util.BackupUtils;
import app.wifi.util.PermissionUtils;

import dialogs.AlertDialogPremium;

public class MainActivity extends AppCompatActivity {

    /**
     * Set by BackupAdapter once a backup has replaced the database.
     */
    public static boolean backupInstalled = false;

    private BackupAdapter backupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The action bar is a Toolbar, so the backups' action mode stands on its own bar.
        setSupportActionBar(findViewById(R.id.toolbar));

        // The permission request is only started here and its result is not awaited, so the list
        // below loads whether or not permission is granted yet.
        PermissionUtils.checkWriteExternalStoragePermission(this, 1);

        backupAdapter = new BackupAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.rvBackups);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(backupAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering has
                // already happened on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change re-runs the adapter filter, including clearing the box to an empty
                // query.
                backupAdapter.getFilter().filter(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_create_backup:
                if (!BackupUtils.createBackup(this))
                    Toast.makeText(this, getString(R.string.backup_not_created), Toast.LENGTH_SHORT).show();
                // The list is reloaded even when creation failed, so it always shows the folder's
                // current files.
                backupAdapter.refreshData();
                return true;
            case R.id.action_premium:
                new AlertDialogPremium().show(getFragmentManager(), "premium");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

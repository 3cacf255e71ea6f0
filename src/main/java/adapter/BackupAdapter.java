/*
 * Lists backup files in a RecyclerView and lets the user select them by tapping, then delete,
 * install, share or select/deselect them all from a contextual action bar. The list comes from
 * BackupStorage on construction, on refreshData and when the filter publishes a name search. Each
 * row's SelectableItem carries its own selected flag, which the click handler, the action callback
 * and the select-all toggle all read and write. The first tap starts the action mode, whose
 * callback runs the chosen operation over the selected items, and destroying that mode clears
 * every selection.
 */
package adapter;

import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import preferences.BackupSettings;

import com.magdalm.wifipasswordmanager.MainActivity;
import com.magdalm.wifipasswordmanager.R;

import app.wifi.util.BackupSharer;
import app.wifi.util.BackupStorage;
import app.wifi.util.BackupUtils;

import objects.SelectableItem;

import java.io.File;
import java.util.ArrayList;

public class BackupAdapter extends RecyclerView.Adapter<BackupAdapter.BackupViewHolder> implements Filterable {

    /**
     * Current rows; replaced as a whole by refreshData and by filter results, so positions taken
     * before a refresh do not carry over to the new list.
     */
    private ArrayList<SelectableItem> backupFiles;
    private AppCompatActivity activity;
    /**
     * Non-null only while the contextual action bar is shown; the click handler treats null as the
     * signal to start a new one.
     */
    private ActionMode actionMode;
    /**
     * Set only by selectAll and deselectAll, not by individual taps, so after tapping every row by
     * hand the toggle still runs selectAll first.
     */
    private boolean allSelected = false;

    public BackupAdapter(AppCompatActivity activity) {
        this.activity = activity;
        backupFiles = new ArrayList<>();
        refreshData();
    }

    public void closeActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public BackupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_recycler_view_backup, parent, false);
        return new BackupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BackupViewHolder holder, int position) {
        final SelectableItem item = backupFiles.get(position);
        if (item != null) {
            holder.nameText.setText(item.getName());

            // The background is set from the stored flag on every bind because a recycled holder
            // keeps the colour of whatever row it showed last.
            if (item.isSelect()) {
                holder.selectLayout.setBackgroundResource(R.color.steel);
            } else {
                holder.selectLayout.setBackgroundResource(R.color.white);
            }

            // The listener captures this item and holder, so flipping the flag and the colour
            // together keeps them in sync without a rebind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isSelect()) {
                        holder.selectLayout.setBackgroundResource(R.color.white);
                        item.setSelect(false);
                    } else {
                        holder.selectLayout.setBackgroundResource(R.color.steel);
                        item.setSelect(true);
                    }

                    if (actionMode == null) {
                        // A newly created mode inflates its menu with every item visible; the
                        // visibility check below runs only on later taps.
                        actionMode = activity.startSupportActionMode(new ActionModeCallback());
                    } else {
                        // The first menu item is hidden while more than one backup is selected
                        if (hasMultipleSelected()) {
                            actionMode.getMenu().getItem(0).setVisible(false);
                        } else {
                            actionMode.getMenu().getItem(0).setVisible(true);
                        }
                    }

                    if (actionMode != null) {
                        // Shows selected over total, e.g. 2 of 5 rows selected gives "2/5";
                        // deselecting every row by tapping leaves the bar open showing "0/5".
                        actionMode.setTitle(countSelected() + "/" + getItemCount());
                    }
                }
            });
        }
    }

    private int countSelected() {
        int count = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (backupFiles.get(i).isSelect()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread and reloads matching files from storage by
                // name instead of narrowing the current list.
                ArrayList<SelectableItem> filtered = BackupStorage.getBackupFilesByName(activity, constraint.toString());
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; a null result leaves the current list in place.
                if (results.values != null) {
                    backupFiles = (ArrayList<SelectableItem>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    static class BackupViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        LinearLayout selectLayout;

        BackupViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvFileName);
            selectLayout = view.findViewById(R.id.llSelect);
        }
    }

    @Override
    public int getItemCount() {
        return (backupFiles == null) ? 0 : backupFiles.size();
    }

    public void refreshData() {
        // The old list is emptied before the reference is replaced with the list returned from
        // storage.
        if (backupFiles != null) {
            backupFiles.clear();
        }
        backupFiles = BackupStorage.getBackupFiles(activity);
        // With no rows left there is nothing to act on, so the bar is closed; finishing it also
        // runs onDestroyActionMode, which deselects and nulls the field.
        if (actionMode != null && getItemCount() == 0) {
            actionMode.finish();
            actionMode = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Installs only the first selected backup in list order; it is reached only through the action
     * callback, after hasSelection has returned true.
     */
    private void installSelectedBackup() {
        boolean find = false;
        int position = 0;

        while (position < getItemCount() && !find) {
            if (backupFiles.get(position).isSelect()) {
                find = true;
            } else {
                position++;
            }
        }
        if (BackupUtils.loadBackup(activity, backupFiles.get(position).getName())) {
            Toast.makeText(activity, activity.getString(R.string.backup_installed), Toast.LENGTH_SHORT).show();
            // Set only when loadBackup reports success, in a static field of MainActivity.
            MainActivity.backupInstalled = true;
        }
    }

    private void deleteSelected() {
        for (int i = 0; i < getItemCount(); i++) {
            if (backupFiles.get(i).isSelect()) {
                BackupStorage.deleteBackupFile(activity, backupFiles.get(i).getName());
            }
        }
        // Reloading drops the deleted rows and their flags, and closes the action mode if no
        // backups remain.
        refreshData();
    }

    private void shareSelected() {
        ArrayList<Uri> uris = new ArrayList<>();
        BackupSettings backupSettings = new BackupSettings(activity);
        // A custom folder from settings gets a separator appended; an empty setting falls back to
        // BackupStorage's default path, used exactly as returned.
        String path = backupSettings.getBackupPathFolder().isEmpty() ? BackupStorage.getBackupPath()
                : backupSettings.getBackupPathFolder() + File.separator;

        for (int i = 0; i < getItemCount(); i++) {
            if (backupFiles.get(i).isSelect()) {
                File file = new File(path + backupFiles.get(i).getName());
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(activity,
                        activity.getApplicationContext().getPackageName() + ".provider",
                        file)
                        : Uri.fromFile(file);
                uris.add(uri);
            }
        }

        BackupSharer.shareBackupVia(activity, uris);
    }

    private void toggleSelectAll() {
        if (!allSelected) {
            selectAll();
        } else {
            deselectAll();
        }
        if (actionMode != null) {
            actionMode.setTitle(countSelected() + "/" + getItemCount());
        }
    }

    private void selectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            backupFiles.get(i).setSelect(true);
        }
        allSelected = true;
        // Rebinding the visible rows makes their backgrounds match the new flags.
        notifyDataSetChanged();
    }

    private void deselectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            backupFiles.get(i).setSelect(false);
        }
        allSelected = false;
        notifyDataSetChanged();
    }

    private boolean hasSelection() {
        boolean find = false;
        int position = 0;
        while (position < getItemCount() && !find) {
            if (backupFiles.get(position).isSelect()) {
                find = true;
            } else {
                position++;
            }
        }
        return find;
    }

    /**
     * Scanning stops as soon as a second selected item is found.
     */
    private boolean hasMultipleSelected() {
        int count = 0;
        boolean success = false;
        for (int i = 0; i < getItemCount() && !success; i++) {
            if (backupFiles.get(i).isSelect()) {
                count++;
            }
            if (count >= 2) {
                success = true;
            }
        }
        return success;
    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_bar_backup, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = false;

            // Every action except select-all needs at least one selected row; with none, the bar
            // is closed instead and false is returned.
            if (!hasSelection() && item.getItemId() != R.id.action_select_all) {
                mode.finish();
                actionMode = null;
            } else {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        deleteSelected();
                        result = true;
                        break;
                    case R.id.action_install:
                        installSelectedBackup();
                        result = true;
                        break;
                    case R.id.action_share:
                        shareSelected();
                        result = true;
                        break;
                    case R.id.action_select_all:
                        toggleSelectAll();
                        result = true;
                        break;
                    // An unrecognised id clears the selection and closes the bar, returning false.
                    default:
                        deselectAll();
                        mode.finish();
                        actionMode = null;
                        break;
                }
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the flags here means a closed bar never leaves rows highlighted, and
            // nulling the field makes the next tap start a fresh mode.
            deselectAll();
            mode.finish();
            actionMode = null;
        }
    }
}

/*
 * Lets the user pick a cloud backend from a single-choice list and, on resume, checks whether a
 * cloud in state 1 that is not yet set up already holds a remote database. The chosen type lives
 * in CloudModel; the rows come from it through refresh, and rows map to types through the two
 * conversion methods. When a remote database is found, the user either restores it or overwrites
 * it with local data. Restoring first compares the backup's password with the local one. Both
 * paths run background tasks that set the cloud's setup flag and end with a dialog whose OK button
 * closes the activity.
 */
package com.obbemex.cloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbemex.cloud.CloudModel;
import com.obbemex.cloud.SyncException;
import com.obbemex.cloud.iabstract.AbstractCloud;
import com.obbemex.cloud.iabstract.AbstractCloudEngine;
import com.obbemex.cloud.sync.CloudSyncAdapter;
import com.obbemex.cloud.utils.Utils;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DataObject;
import com.obbemex.model.DataObjectManager;
import com.obbemex.model.SystemObject;
import com.obbemex.passwordwallet.Constants;
import com.obbemex.passwordwallet.LoginActivity;
import com.obbemex.passwordwallet.R;
import com.obbemex.pininputlib.AutoLogoutActivity;
import com.obbemex.pininputlib.AutoLogoutSherlockFragmentActivity;
import com.obbemex.pininputlib.HoloPasswordDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Toast;

public class CloudSettingActivity extends AutoLogoutSherlockFragmentActivity {
    private ListView lv;
    /**
     * Holds the selected cloud type and its cloud object; list refreshes and the setup check all
     * read from it.
     */
    private CloudModel clouds;
    private CloudAdapter ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTimeOut(90000);
        setContentView(R.layout.cloud_setting);
        clouds = new CloudModel(this);
        // The adapter starts empty; refresh fills it from the model when onResume runs.
        ad = new CloudAdapter(this, R.layout.cloud_single_choice_item, new ArrayList<CloudModel.CloudItem>());
        lv = (ListView) findViewById(android.R.id.list);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setAdapter(ad);
        lv.setOnItemClickListener(mOnItemClickListener);
        // Checks the row that matches the stored cloud type.
        initSelection();

        // Clears any notification posted under the sync adapter's notification id.
        CloudSyncAdapter.cancelNotificationID(this);
        settingCheck();
    }

    /**
     * Does anything only when Constants.isPro() is true. If a package named
     * com.obbemex.passwordwallet is installed, a dialog's button opens that app's details screen
     * on API levels above Froyo, or shows a toast on Froyo and earlier.
     */
    private void settingCheck(){
        if(!Constants.isPro())
            return;
        if(Utils.Process.isPackageExists(this, "com.obbemex.passwordwallet")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.cloud_detected);
            builder.setMessage(R.string.cloud_dropbox_msg);
            builder.setPositiveButton(R.string.cloud_uninstall, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                        Utils.Process.startGingerbreadInstalledAppDetailsActivity(CloudSettingActivity.this, "com.obbemex.passwordwallet");
                    }else{
                        Toast.makeText(CloudSettingActivity.this, getString(R.string.cloud_uninstall_msg_froyo), Toast.LENGTH_LONG).show();
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public void initSelection(){
        int type = clouds.getCloudType();
        int position = getPositionFromType(type);
        lv.setItemChecked(position, true);
    }

    /**
     * Clears the adapter before adding the model's current items, so rows are not duplicated and
     * new status text is shown after a type switch or resume.
     */
    public void refresh(){
        ad.clear();
        ArrayList<CloudModel.CloudItem> items = clouds.getCloudItems(this);
        for(CloudModel.CloudItem item : items){
            ad.add(item);
        }
        ad.notifyDataSetChanged();
    }

    /**
     * Maps a cloud type to its row: DROPBOX to 0, GOOGLE_DRIVE to 1, and any other type to 2.
     * getTypeFromPosition maps row 2 back to NONE, so NONE goes to 2 and back to NONE.
     */
    public int getPositionFromType(int type){
        int position = 2;
        switch(type){
            case CloudModel.DROPBOX: position =0; break;
            case CloudModel.GOOGLE_DRIVE: position =1;
        }
        return position;
    }

    /**
     * Inverse of getPositionFromType: 0 gives DROPBOX, 1 gives GOOGLE_DRIVE, and any other row
     * gives NONE.
     */
    public int getTypeFromPosition(int position){
        int type = CloudModel.NONE;
        switch(position){
            case 0: type = CloudModel.DROPBOX; break;
            case 1: type = CloudModel.GOOGLE_DRIVE;
        }
        return type;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Reads the checked row rather than the clicked position; in single-choice mode the
            // list has already moved the check to the clicked row.
            int pos = lv.getCheckedItemPosition();
            if(pos != AdapterView.INVALID_POSITION){
                int type = getTypeFromPosition(pos);
                // Only a real change of type switches the model, notifies the new cloud and
                // rebuilds the rows; tapping the current row does nothing.
                if(type != clouds.getCloudType()){
                    clouds.setCloudModel(type);
                    clouds.getCloud().onResumeActivityCalled();
                    refresh();
                }
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // The cloud is notified of the resume before the rows are rebuilt and the setup check
        // runs.
        clouds.getCloud().onResumeActivityCalled();
        refresh();

        // The download check needs state 1, a type other than NONE and setup not yet done. Once a
        // task marks setup true, later resumes skip it.
        if( isAuthenticated() && isCloudSelected() && isCloudNotSetup()){
            MyAsyncTask asyncTask = new MyAsyncTask(this, clouds.getCloud());
            asyncTask.execute();
        }
    }

    private boolean isCloudSelected(){
        return (!clouds.isCloudTypeNone());
    }

    private boolean isCloudNotSetup(){
        return (!clouds.getCloud().isSetup());

    }

    private boolean isAuthenticated(){
        // Only the state value 1 passes this check.
        return (clouds.getCloud().getState() == 1);
    }

    /**
     * Decodes the downloaded bytes as JSON into a DataObject and compares the backup's system
     * password with the locally stored one. On a match the restore starts at once; otherwise a
     * dialog offers to re-enter the key or create a new database.
     */
    private void restoreConfirmation(Context mContext, AbstractCloud cloud, byte[] bytes){

        DataObject dto = null;
        try {
            String jsonFile = IOUtils.toString(bytes);
            dto = DataObject.fromJson(jsonFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        SystemObject system = dto.getSystem();
        String pass = com.obbemex.database.DbAdapter.getSingleInstance().getSystemObject().getPass();
        if(!system.isPasswordMatch(pass)){
            Dialog dialog = Utils.DialogHelper.createDialog(mContext,
                    R.string.cloud_incorrect_key, R.string.cloud_incorrect_key_msg,
                    R.string.cloud_reenter_key, R.string.cloud_create_new,
                    new Utils.DialogHelper.OnButtonClick(){

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }

                        @Override
                        public void onPositiveButtonClick(
                                DialogInterface dialog) {

                            // Removes any earlier fragment tagged pass_dialog, so showing the new
                            // one does not stack a second copy.
                            FragmentManager fm = CloudSettingActivity.this.getSupportFragmentManager();
                            Fragment frag = fm.findFragmentByTag("pass_dialog");
                            if (frag != null) {
                                fm.beginTransaction().remove(frag).commit();
                            }

                            HoloPasswordDialog pDialog =
                                    new HoloPasswordDialog(HoloPasswordDialog.MODE.VERIFY_MODE, 4, 16);
                            pDialog.setResultListener(new HoloPasswordDialog.OnSetPassword() {
                                @Override
                                public void setPassword(
                                        HoloPasswordDialog dialog, String result) {
                                    // A correct key starts the restore; a wrong one calls
                                    // restoreConfirmation again, which shows the incorrect-key
                                    // dialog anew, so the user can retry as often as needed.
                                    if(system.isPasswordMatch(result)){
                                        new RestoresDataToDBAsyncTask(mContext, cloud, bytes).execute();
                                        dialog.dismiss();
                                    }else{
                                        restoreConfirmation(mContext, cloud, bytes);
                                        dialog.dismiss();
                                    }

                                }

                                @Override
                                public void onDismiss() {

                                }});
                            pDialog.show(CloudSettingActivity.this.getSupportFragmentManager(),
                                    "pass_dialog");
                        }

                        @Override
                        public void onNegativeButtonClick(
                                DialogInterface dialog) {
                            // Choosing to create new overwrites the remote database with local
                            // data instead of restoring.
                            new CreateNewDBAsyncTask(mContext, cloud).execute();
                        }
                    });
            dialog.show();
        }else{
            new RestoresDataToDBAsyncTask(mContext, cloud, bytes).execute();
        }
    }
    /**
     * Downloads the remote database file off the main thread, then decides on the main thread what
     * to offer. A missing database marks the cloud set up; downloaded bytes open the
     * recover-or-create dialog.
     */
    public class MyAsyncTask extends AsyncTask<Void, Void, MyAsyncTask.DownloadStatus>{

        private AbstractCloud cloud;
        private ProgressDialog dialog;
        private Context mContext;

        public MyAsyncTask(Context context, AbstractCloud cloud){
            this.cloud = cloud;
            mContext = context;
            dialog = new ProgressDialog(context);
        }

        /**
         * Carries the downloaded bytes, or the exception the download threw, from doInBackground
         * to onPostExecute.
         */
        public class DownloadStatus{
            byte[] bytes = null;
            Exception exception = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setTitle(R.string.cloud_database_check);
            dialog.setMessage(getString(R.string.cloud_database_check_msg));
            dialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it while the download runs.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(DownloadStatus result) {
            super.onPostExecute(result);

            // If cancelling the progress dialog throws, the result is dropped and no follow-up
            // dialog appears.
            try{
                if(dialog!=null && dialog.isShowing())
                    dialog.cancel();
            }catch(Exception e){
                e.printStackTrace();
                return;
            }

            Exception exception = result.exception;
            final byte[] bytes = result.bytes;

            if(exception!=null){

                if (exception instanceof com.obbemex.cloud.SyncException){
                    com.obbemex.cloud.SyncException e = (com.obbemex.cloud.SyncException)exception;
                    // A missing remote database counts as setup done; other exceptions leave the
                    // setup flag unchanged and show nothing.
                    if(e.getError() == com.obbemex.cloud.SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR){
                        cloud.setIsSetup(true);
                    }
                }

            }else if(bytes!=null){
                // Reached only without an exception; if the bytes are null as well, nothing is
                // shown.
                Dialog dialog = Utils.DialogHelper.createDialog(mContext,
                        R.string.cloud_database_exist, R.string.cloud_database_exist_msg,
                        R.string.cloud_recover, R.string.cloud_create_new,
                        new Utils.DialogHelper.OnButtonClick(){

                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }

                            @Override
                            public void onPositiveButtonClick(
                                    DialogInterface dialog) {
                                restoreConfirmation(mContext, cloud, bytes);
                            }

                            @Override
                            public void onNegativeButtonClick(
                                    DialogInterface dialog) {
                                new CreateNewDBAsyncTask(mContext, cloud).execute();
                            }
                        });
                dialog.show();
            }

        }

        @Override
        protected DownloadStatus doInBackground(Void... params) {
            DownloadStatus dStatus = new DownloadStatus();
            byte[] bytes = null;
            try {
                // Exceptions are stored rather than rethrown, so a failed download reaches
                // onPostExecute inside the DownloadStatus.
                bytes = cloud.downloadFile(AbstractCloudEngine.MY_DATABASE);
            } catch (Exception e) {
                dStatus.exception = e;
            }
            dStatus.bytes = bytes;
            return dStatus;
        }

    }

    /**
     * Uploads local data as the new remote database: the data is loaded into a DataObject,
     * converted to JSON, then to bytes, and written over the remote file.
     */
    public class CreateNewDBAsyncTask extends AsyncTask<Void, Void, Boolean>{

        private Context mContext;
        private ProgressDialog dialog;
        private AbstractCloud cloud;

        public CreateNewDBAsyncTask(Context mContext, AbstractCloud cloud){
            this.cloud = cloud;
            this.mContext = mContext;
            dialog = new ProgressDialog(mContext);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.cloud_create_database_msg));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try{
                dialog.cancel();
            }catch(Exception e){
                e.printStackTrace();
                return;
            }

            // Success sets the setup flag and failure clears it; either way, the message dialog's
            // OK button finishes the activity through mOnButtonClick.
            if(result){
                Utils.DialogHelper.showMessageDialog(mContext,
                        R.string.cloud_create_new,
                        R.string.cloud_database_create,
                        R.string.cloud_ok, true, mOnButtonClick);

                cloud.setIsSetup(true);

            }else{
                Utils.DialogHelper.showMessageDialog(mContext,
                        R.string.cloud_create_new,
                        R.string.cloud_database_create_error,
                        R.string.cloud_ok, true, mOnButtonClick);
                cloud.setIsSetup(false);

            }
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            DataObject dto = new DataObject();
            dto.load();
            String jsonFile = DataObject.toJson(dto);
            byte[] bytes;
            try {
                bytes = IOUtils.toByteArray(jsonFile);
                // Replaces the remote database file; any exception caught here makes the task
                // return false.
                cloud.overwriteFile(AbstractCloudEngine.MY_DATABASE, bytes);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

    }

    /**
     * Replaces local data with the downloaded backup in the background, then reports the outcome
     * and sets the cloud's setup flag to match it.
     */
    public class RestoresDataToDBAsyncTask extends AsyncTask<Void, Void, Boolean>{

        private byte[] bytes;
        private ProgressDialog dialog;
        private Context mContext;
        private AbstractCloud cloud;
        public RestoresDataToDBAsyncTask(Context context, AbstractCloud cloud, byte[] bytes){
            mContext =  context;
            this.bytes = bytes;
            this.cloud = cloud;
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.cloud_restore_database_msg));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try{
                dialog.cancel();
            }catch(Exception e){
                e.printStackTrace();
                return;
            }

            if(result){
                cloud.setIsSetup(true);
                Utils.DialogHelper.showMessageDialog(mContext,
                        R.string.cloud_recovery_status,
                        R.string.cloud_database_recover,
                        R.string.ok, true, mOnButtonClick);
            }else{
                cloud.setIsSetup(false);
                Utils.DialogHelper.showMessageDialog(mContext,
                        R.string.cloud_recovery_status,
                        R.string.cloud_database_recover_error,
                        R.string.ok, true, mOnButtonClick);

            }
        }


        @Override
        protected Boolean doInBackground(Void... params) {

            boolean isRestored = false;
            try {
                DbAdapter dba = DbAdapter.getSingleInstance();
                // The local tables are emptied first; the backup is then parsed and written into
                // the database through updateServerToLocal. A caught IOException returns false.
                dba.deleteTables();
                String json = IOUtils.toString(bytes);
                DataObject dto = DataObject.fromJson(json);
                DataObjectManager.updateServerToLocal(dto,0);
                isRestored = true;
            } catch (IOException e) {
                e.printStackTrace();
                isRestored = false;
            }
            return isRestored;
        }

    }

    /**
     * Shared by the result dialogs of both database tasks: the positive button closes this
     * activity, while cancel and the negative button do nothing.
     */
    private Utils.DialogHelper.OnButtonClick mOnButtonClick = new Utils.DialogHelper.OnButtonClick(){

        @Override
        public void onCancel(DialogInterface dialog) {

        }

        @Override
        public void onPositiveButtonClick(DialogInterface dialog) {
            finish();
        }

        @Override
        public void onNegativeButtonClick(DialogInterface dialog) {
        }
    };

    /**
     * Clears pending screens through AutoLogoutActivity. If the sp_key_stealth_mode preference
     * (default false) is set, it only finishes this activity; otherwise LoginActivity starts as
     * the root of a fresh task, because CLEAR_TASK and NEW_TASK are combined.
     */
    @Override
    protected void startMainPage() {
        AutoLogoutActivity.killAllThePendingScreen(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean isStealthMode = sp.getBoolean("sp_key_stealth_mode", false);
        if(isStealthMode){
            finish();
        }else{
            startActivity(new Intent(this, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}

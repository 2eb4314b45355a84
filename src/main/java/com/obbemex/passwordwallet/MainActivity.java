/*
 * Main screen of a record wallet. It shows stored records of nine kinds (websites, credit cards,
 * bank accounts, email, passports, ID documents, memberships, gift cards and others) in an
 * expandable list, and lets the user search, reveal, edit, delete, add and open them. DataLoader
 * reads each kind from DbAdapter on a worker thread, drops empty kinds, and passes the Category
 * list to onLoadFinished. That method feeds SampleAdapter and then selects a newly added record or
 * restores the saved scroll position. MyTextWatcher drives the adapter's filter, whose results
 * replace both the adapter's list and the activity's group field, so click handlers always index
 * the rows on screen. The static group names, read from resources in onCreate, are the only key
 * used to tell kinds apart in the loader, the click handlers and row drawing.
 */
package com.obbemex.passwordwallet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Settings;
import com.obbemex.cloud.activity.CloudSettingActivity;
import com.obbemex.cloud.sync.SyncBroadcast;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.BankAcc;
import com.obbemex.model.CreditCard;
import com.obbemex.model.DBObject;
import com.obbemex.model.Email;
import com.obbemex.model.GiftCard;
import com.obbemex.model.IDDocument;
import com.obbemex.model.Membership;
import com.obbemex.model.Others;
import com.obbemex.model.Passport;
import com.obbemex.model.SystemObject;
import com.obbemex.model.Website;
import com.obbemex.pininputlib.AutoLogoutActivity;
import com.obbemex.ui.AsyncTask.ReminderAsyncTask;
import com.obbemex.ui.utils.ColorExpiryDateValidator;
import com.obbemex.ui.utils.LeftDaysValidator;
import com.obbemex.ui.utils.MyDateFormat;
import com.obbemex.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.validator.routines.UrlValidator;
import org.holoeverywhere.app.AlertDialog;

import wei.mark.standout.StandOutWindow;

/**
 * All loading uses loader id 0. onCreate creates or reconnects it, and every onResume forces a
 * reload, so edits made in other activities appear when this screen returns.
 */
public class MainActivity extends AutoLogoutActivity implements LoaderManager.LoaderCallbacks<List<Category>> {
    
    /**
     * These Bundle keys save the trial-toast and colour flags in onSaveInstanceState, so a
     * recreated activity keeps the reminder colouring and does not show the trial notice a second
     * time.
     */
    private static final String IS_SHOWN_TRIAL_TOAST_KEY = "isShowTrialToastKey";
    private static final String IS_COLOR_TEXT_KEY = "isColorTextKey";
    private  ExpandableListView expListView;
    private EditText etSearch;
    /**
     * This clear icon shows at the right end of the search field while it holds text; a tap inside
     * its area empties the field.
     */
    private Drawable x;
    /**
     * Categories now on screen. onLoadFinished and the filter's publishResults both replace this
     * list, so positions from list callbacks index into it.
     */
    private List<Category> group;
    private SampleAdapter mAdapter;
    /**
     * This is true while a non-empty search is active. The group-expand listener then leaves other
     * groups open, and publishResults expands every matching group.
     */
    private boolean isExpand;
    /**
     * loadFavicon refills these parallel arrays on each resume: the name at index i belongs to the
     * bitmap at index i. getFavicon matches a host against the names by prefix and falls back to a
     * default icon when there is no match.
     */
    private String[] faviconFileNames;
    private Bitmap[] faviconFiles;
    /**
     * checkIfRemindersNeeded sets this when the reminder look-ahead is not "0". Row drawing paints
     * expiry dates and card numbers red only while it is true.
     */
    private boolean isColorText;
    /**
     * The look-ahead value read from the system object, passed unchanged to the
     * ColorExpiryDateValidator checks.
     */
    private String expiryReminderLookAhead;
    /**
     * Guards trialVersionToast so the trial notice runs once per activity instance; the
     * saved-state Bundle carries it across recreation.
     */
    private boolean isShownTrialToast;

    private static final String LIST_STATE_KEY = "listState";
    private static final String LIST_POSITION_KEY = "listPosition";
    private static final String ITEM_POSITION_KEY = "itemPosition";
    /**
     * onSaveInstanceState captures the list state, the first visible position and that row's top
     * offset. getInstancesData reapplies them after a load that did not select a new record.
     */
    private Parcelable mListState = null;
    private int mListPosition = 0;
    private int mItemPosition = 0;
    /**
     * Kept in a field so onDestroy can detach the same watcher instance it attached.
     */
    private MyTextWatcher myTextWatcher;
    /**
     * These names are static so the static DataLoader can label its categories. initDefaultValues
     * must fill them before the loader's first query, which onCreate ensures by calling it before
     * initLoader.
     */
    private static String webGroupName;
    private static String creditGroupName;
    private static String emailGroupName;
    private static String bankGroupName;
    private static String passportGroupName;
    private static String idDocumentGroupName;
    private static String membershipGroupName;
    private static String giftCardGroupName;
    private static String othersGroupName;
    /**
     * Monitor taken by the empty-prefix branch of performFiltering while it copies the original
     * categories.
     */
    private static final Object lock = new Object();
    /**
     * Registered for screen-off broadcasts in onCreate and unregistered in onDestroy; the two
     * calls must stay paired.
     */
    private SyncBroadcast mBroadCast = new SyncBroadcast();
    /**
     * Bound to the looper of the thread that builds the activity. DataLoader.onForceLoad sends 1
     * to show the title-bar spinner, and 0 hides it; onLoadFinished also hides it directly.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
               
                case 0:
                    setProgressBarIndeterminateVisibility(false);
                    break;
                    
                case 1:
                    setProgressBarIndeterminateVisibility(true);
                    break;
                
            }
            // Returning false lets the Handler's own handleMessage run as well; by default that
            // does nothing.
            return false;
        }
        
    });
    
    /**
     * Gives accordion behaviour outside search mode: expanding one group collapses the rest.
     * Example: with four groups and group 2 expanded, groups 0, 1 and 3 are collapsed. While
     * isExpand is true, all groups may stay open.
     */
    public ExpandableListView.OnGroupExpandListener setOnGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        
        @Override
        public void onGroupExpand(int groupPosition) {
            int groupCount = mAdapter.getGroupCount();
            if (!isExpand) {
                for (int i = 0; i < groupCount; ++i) {
                    if (i != groupPosition) {
                        getExpandable().collapseGroup(i);
                    }
                }
            }
        }
    };
    
    private AdapterView.OnItemLongClickListener myOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            // Only child rows react to a long press. Their press is consumed, so no click follows;
            // a group's is left unconsumed.
            final int itemType = ExpandableListView.getPackedPositionType(id);
            // The packed id carries both positions. Unpacking it gives group and child indexes
            // into the shown list, which is what itemLongClicked and its dialogs later use.
            if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                final int myChildPosition = ExpandableListView.getPackedPositionChild(id);
                final int myGroupPosition = ExpandableListView.getPackedPositionGroup(id);
                itemLongClicked(myGroupPosition, myChildPosition);
                return true;
            }
            return false;
        }
    };

    /**
     * A tap on a child row opens that record's editor. Returning false leaves the click
     * unconsumed.
     */
    private ExpandableListView.OnChildClickListener myChildItemClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            onChildItemEdit(groupPosition, childPosition);
            return false;
        }
    };

    /**
     * The order here matters. The progress feature must be requested before setContentView. The
     * list and search views must be found before initDefaultValues and initSearch use them. The
     * group names must be set before initLoader can start a query.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);
        expListView = (ExpandableListView) findViewById(R.id.list);
        etSearch = (EditText) findViewById(R.id.et_search);
        initDefaultValues();
        initSearch();
        checkIfShowCloudNeeded();
        checkIfRemindersNeeded();
        registerScreenOffReceiver();
        // refresh later looks up loader id 0. If a loader with this id already exists, it is
        // reused instead of created again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Resets per-instance flags and favicon arrays, loads the nine localised group names that
     * every kind check compares against, and then wires the list.
     */
    private void initDefaultValues() {
        isExpand = false;
        isColorText = false;
        faviconFiles = null;
        faviconFileNames = null;
        webGroupName = getResources().getString(R.string.website_group_name);
        creditGroupName = getResources().getString(R.string.credit_card_group_name);
        emailGroupName = getResources().getString(R.string.email_group_name);
        bankGroupName = getResources().getString(R.string.bank_group_name);
        passportGroupName = getResources().getString(R.string.passport_group_name);
        idDocumentGroupName = getResources().getString(R.string.id_document_group_name);
        membershipGroupName = getResources().getString(R.string.membership_group_name);
        giftCardGroupName = getResources().getString(R.string.gift_card_group_name);
        othersGroupName = getResources().getString(R.string.others_group_name);
        initExpandableListView();
    }
    
    /**
     * The list starts empty so the adapter has data before the first load. onLoadFinished later
     * swaps in the loaded categories through changeData.
     */
    private void initExpandableListView() {
        group = new ArrayList<Category>();
        mAdapter = new SampleAdapter(this,group);
        expListView.setAdapter(mAdapter);
        expListView.setTextFilterEnabled(true);
        expListView.setOnChildClickListener(myChildItemClickListener);
        expListView.setOnGroupExpandListener(setOnGroupExpandListener);
        expListView.setOnItemLongClickListener(myOnItemLongClickListener);        
    }

    private void initSearch() {
        x = getResources().getDrawable(R.drawable.ic_menu_cancel);
        // Bounds must be set explicitly because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws with the drawable's current bounds.
        x.setBounds(0, 0, x.getIntrinsicWidth() + 0, x.getIntrinsicHeight() + 0);
        myTextWatcher = new MyTextWatcher(etSearch, x);
        // Matches MyTextWatcher's rule: the clear icon shows only when the field is non-empty.
        etSearch.setCompoundDrawables(null, null,
                etSearch.getText().toString().equals("") ? null : x, null);
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. Without it, no clear
                // icon is visible and the touch gets no special handling.
                if (etSearch.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // A tap counts as on the clear icon when its x lies within the icon's width left
                // of the right padding. Example: a 600 px field with 20 px right padding and a 48
                // px icon clears on x above 532.
                if (event.getX() > etSearch.getWidth()
                        - etSearch.getPaddingRight() - x.getIntrinsicWidth()) {
                    // Emptying the text fires afterTextChanged, which filters with an empty prefix
                    // and so restores every category before the groups are collapsed.
                    etSearch.setText("");
                    etSearch.setCompoundDrawables(null, null, null, null);
                    // collapse all groups
                    int groupCount = mAdapter.getGroupCount();
                    for (int i = 0; i < groupCount; ++i) {
                        expListView.collapseGroup(i);
                    }
                }
                // Returning false lets the EditText process the touch as usual, including on the
                // icon.
                return false;
            }
        });

        etSearch.addTextChangedListener(myTextWatcher);
        // Keeps the soft keyboard hidden when the screen opens, even though the search field could
        // take focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    /**
     * Offers cloud setup only on the first launch. The flag is committed before the dialog shows,
     * so dismissing or declining it never brings it back.
     */
    private void checkIfShowCloudNeeded() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isSet = sp.getBoolean("is_cloud_set", false);
        if(!isSet) {
            sp.edit().putBoolean("is_cloud_set", true).commit();
            showCloudDialog();
        }
    }
    
    private void showCloudDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cloud_setting));
        builder.setMessage(getString(R.string.cloud_setup));
        builder.setPositiveButton(getString(R.string.cloud_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MainActivity.this, CloudSettingActivity.class);
                startActivity(intent);
            }
        });
        
        builder.setNegativeButton(getString(R.string.cloud_no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.create().show();
    }
    
    /**
     * Reads the look-ahead once per onCreate. A value of "0" turns colouring off. Any other value
     * turns red expiry text on and starts ReminderAsyncTask.
     */
    private void checkIfRemindersNeeded() {
        SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
        expiryReminderLookAhead = sysObj.getRemLookAhead();
        if (!expiryReminderLookAhead.equalsIgnoreCase("0")) {
            isColorText = true;
            ReminderAsyncTask reminderAsynTask = new ReminderAsyncTask(this);
            reminderAsynTask.execute();
        } else {
            isColorText = false;
        }
    }
    
    /**
     * Pairs with unregisterReceiver in onDestroy. Calling it twice on one instance would register
     * mBroadCast twice.
     */
    public void registerScreenOffReceiver() {
        registerReceiver(mBroadCast, new IntentFilter("android.intent.action.SCREEN_OFF"));
    }

    /**
     * Undoes the registrations made in onCreate, then starts DownloadFaviconService. loadFavicon
     * reads whatever favicons are in storage on the next resume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadCast);
        etSearch.removeTextChangedListener(myTextWatcher);
        downloadFavicon();
    }
    
    private void downloadFavicon() {
        Intent loadFavicon = new Intent(this, DownloadFaviconService.class);
        startService(loadFavicon);
    }

    /**
     * Saves the list's own state, plus the first visible position and that row's pixel top, so
     * setSelectionFromTop can bring back the same row at the same offset. An empty list has no
     * child 0, so the offset defaults to 0.
     */
    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        mListState = expListView.onSaveInstanceState();
        state.putParcelable(LIST_STATE_KEY, mListState);
        mListPosition = expListView.getFirstVisiblePosition();
        state.putInt(LIST_POSITION_KEY, mListPosition);
        View itemView = expListView.getChildAt(0);
        mItemPosition = itemView == null ? 0 : itemView.getTop();
        state.putInt(ITEM_POSITION_KEY, mItemPosition);
        state.putBoolean(IS_COLOR_TEXT_KEY, isColorText);
        state.putBoolean(IS_SHOWN_TRIAL_TOAST_KEY, isShownTrialToast);
    }

    /**
     * This runs before onResume. The restored values therefore wait in fields until the forced
     * reload finishes and getInstancesData applies them.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        mListState = state.getParcelable(LIST_STATE_KEY);
        mListPosition = state.getInt(LIST_POSITION_KEY);
        mItemPosition = state.getInt(ITEM_POSITION_KEY);
        isColorText= state.getBoolean(IS_COLOR_TEXT_KEY);
        isShownTrialToast = state.getBoolean(IS_SHOWN_TRIAL_TOAST_KEY);
    }
    
    /**
     * Runs on every return to the screen. It reports the install with the pro or trial id, reloads
     * the data, reloads favicons from storage, re-runs the search on the current text, and closes
     * the floating windows that row actions open. Non-pro builds may then show the trial notice or
     * redirect.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Settings.publishInstallAsync(this, Constants.isPro() ? Constants.FACEBOOK_PRO_ID
                : Constants.FACEBOOK_TRIAL_ID);
        refresh();
        loadFavicon();
        refreshSearchValue();
        closeStandOutWindows();
        if (!Constants.isPro()) trialVersionToast();
    }
    
    private void refresh() {
        // Forces loader 0 to query again even when it holds a result; onForceLoad shows the
        // spinner. The loader must already exist, which the initLoader call in onCreate
        // guarantees.
        getSupportLoaderManager().getLoader(0).forceLoad();
    }

    /**
     * Snapshots the stored favicon bitmaps and their file names; getFavicon reads both arrays
     * while drawing rows.
     */
    private void loadFavicon() {
        GetFaviconFromStorage getFaviconFromStorage = new GetFaviconFromStorage();
        faviconFiles = getFaviconFromStorage.getFaviconFiles();
        faviconFileNames = getFaviconFromStorage.getFaviconNames();
    }
    
    /**
     * Re-setting the trimmed text fires afterTextChanged, so an active search filters the fresh
     * data again. A blank field is left as is. Example: "  bank " becomes "bank", the filter runs
     * with "bank", and the cursor is placed at 4.
     */
    private void refreshSearchValue() {
        String searchValue = etSearch.getText().toString().trim();
        if (searchValue != null) {
            if (searchValue.length() > 1 || searchValue.length() == 1) {
                etSearch.setText(searchValue);
                etSearch.setSelection(searchValue.length());
            }
        }
    }
    
    /**
     * Closes every StandoutGeneralWin and StandoutWallet window, the kinds that
     * copyPassToClipboard and showStandoutWindow open before finishing.
     */
    private void closeStandOutWindows() {
        StandOutWindow.closeAll(this, StandoutGeneralWin.class);
        StandOutWindow.closeAll(this, StandoutWallet.class);
    }
    
    /**
     * The flag is set before branching, so this runs once per instance. A negative day count opens
     * TrialExpired in a cleared task and finishes this screen. Otherwise a toast joins two strings
     * around the count; for 5 days it reads the trial-period text, then 5, then the days-remaining
     * text.
     */
    private void trialVersionToast() {
        if(!isShownTrialToast) {
            int leftDays = LeftDaysValidator.trialVersionLeftDays();
            isShownTrialToast = true;
            if(leftDays < 0) {
                Intent trialExpired = new Intent(this, TrialExpired.class);
                trialExpired.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(trialExpired);
                finish();
            } else {
                String leftDaysInfo = new StringBuilder(getString(R.string.txt_trial_period))
                        .append(leftDays).append(getString(R.string.txt_days_remaining)).toString();
                ToastUtils.toastWithString(this, leftDaysInfo, true);
            }
        }
    }
    
    /**
     * Gives the group-expand listener access to the list.
     */
    public ExpandableListView getExpandable() {
        return expListView;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);     
    }
    
    /**
     * Every item is reported as handled, including ones no case matches.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        case R.id.additem:
            addWithSelection();
            break;
        case R.id.settings:
            Intent intentPrefs = new Intent(this, SettingFragmentActivity.class);
            startActivity(intentPrefs);
            break;
        default:
            break;
        }
        return true;
    }
    
    /**
     * The database delete runs first. Only when it succeeds is the record removed in memory from
     * both the shown and the original lists, so a failed delete leaves the list unchanged. The
     * positions index into group, which is the filtered list during a search.
     */
    protected void onChildItemDelete(int groupPosition, int childPosition) {
        DBObject dbo = group.get(groupPosition).getItems().get(childPosition);
        if (dbo.delete()) { // remove at memory as well
            mAdapter.removeItem(group.get(groupPosition).getName(), dbo.getId());
            mAdapter.notifyDataSetChanged();
            toast(R.string.toast_deleted);
        }
    }

    /**
     * Matches the group's name case-insensitively against the localised names and starts that
     * kind's editor with the record id under a kind-specific extra key. A name that matches none
     * does nothing.
     */
    protected void onChildItemEdit(int groupPosition, int childPosition) {
        final Category categoryList = group.get(groupPosition);
        String strGroupName = categoryList.name;
        if (strGroupName.equalsIgnoreCase(webGroupName)) {
            startMyActivity(group.get(groupPosition).getItems().get(childPosition),
                    "key_web_row_id", WebLoginActivity.class);
        } else if (strGroupName.equalsIgnoreCase(creditGroupName)) {
            startMyActivity(group.get(groupPosition).getItems().get(childPosition),
                    "key_credit_card_row_id", CreditCardActivity.class);
        } else if (strGroupName.equalsIgnoreCase(emailGroupName)) {
            startMyActivity(group.get(groupPosition).getItems().get(childPosition),
                    "key_email_row_id", EmailAccountActivity.class);
        } else if (strGroupName.equalsIgnoreCase(bankGroupName)) {
            startMyActivity(group.get(groupPosition).getItems().get(childPosition),
                    "key_bank_account_row_id", BankAccountActivity.class);
        } else if (strGroupName.equalsIgnoreCase(passportGroupName)) {
            startMyActivity(group.get(groupPosition).getItems().get(childPosition),
                    "key_passport_row_id", PassportActivity.class);
        } else if (strGroupName.equalsIgnoreCase(idDocumentGroupName)) {
            startMyActivity(group.get(groupPosition).getItems().get(childPosition),
                    "key_id_document_row_id", IDDocumentActivity.class);
        }  else if (strGroupName.equalsIgnoreCase(membershipGroupName)) {
            startMyActivity(group.get(groupPosition).getItems().get(childPosition),
                    "key_membership_row_id", MembershipActivity.class);
        } else if (strGroupName.equalsIgnoreCase(giftCardGroupName)) {
            startMyActivity(group.get(groupPosition).getItems().get(childPosition),
                    "key_gift_card_row_id", GiftCardActivity.class);
        } else if (strGroupName.equalsIgnoreCase(othersGroupName)) {
            startMyActivity(group.get(groupPosition).getItems().get(childPosition),
                    "key_others_row_id", OthersActivity.class);
        } 
    }

    /**
     * CLEAR_TOP brings an editor already in the task to the front instead of stacking a second
     * copy.
     */
    private void startMyActivity(DBObject dbo, String keyRowId, Class<?> classToStart) {
        Intent intent = new Intent(MainActivity.this, classToStart);
        intent.putExtra(keyRowId, dbo.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The which index must follow the order of R.array.st_category_list: 0 website through 8
     * others. An index outside 0 to 8 does nothing.
     */
    private void addWithSelection() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.wish_category_title))
                .setItems(R.array.st_category_list, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            intentToClass(WebLoginActivity.class);
                            break;
                        case 1:
                            intentToClass(CreditCardActivity.class);
                            break;
                        case 2:
                            intentToClass(BankAccountActivity.class);
                            break;
                        case 3:
                            intentToClass(EmailAccountActivity.class);
                            break;
                        case 4:
                            intentToClass(PassportActivity.class);
                            break;
                        case 5:
                            intentToClass(IDDocumentActivity.class);
                            break;
                        case 6:
                            intentToClass(MembershipActivity.class);
                            break;
                        case 7:
                            intentToClass(GiftCardActivity.class);
                            break;
                        case 8:
                            intentToClass(OthersActivity.class);
                            break;
                        default:
                            break;
                        }
                    }

                }).create().show();
    }
    
    /**
     * Starts the editor with no row-id extra; unlike startMyActivity, it is the path used for
     * adding a record.
     */
    private void intentToClass(Class<?> mClass) {
        Intent intent = new Intent(this, mClass);
        startActivity(intent);
    }

    /**
     * The positions are captured when the row is long-pressed. Item 0 opens the editor and item 1
     * asks for delete confirmation; both dialogs reuse those positions.
     */
    private  void itemLongClicked(final int myGroupPosition,
            final int myChildPosition) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.long_click_dialog_title))
                .setItems(R.array.long_clicked_dialog_list,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case 0:
                                    dialog.dismiss();
                                    onChildItemEdit(myGroupPosition, myChildPosition);
                                    break;
                                case 1:
                                    dialog.dismiss();
                                    confirmDeleteRecord(myGroupPosition, myChildPosition);
                                    break;
                                default:
                                    break;
                                }
                            }
                        }).setView(null).create().show();
    }

    /**
     * The record is deleted only through the positive button; cancel just closes the dialog.
     */
    private void confirmDeleteRecord(final int groupPos, final int childPos) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.dialog_title_confirmation))
                .setMessage(getString(R.string.dialog_msg_confirmation))
                .setPositiveButton(getString(R.string.dialog_postive_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                onChildItemDelete(groupPos, childPos);
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Commits the card's id and name to default preferences under separate keys, shows
     * StandoutWallet with window id 1, opens the card's site or a fixed default page, and finishes
     * this screen.
     */
    protected void showStandoutWindow(int id, String creditName, String webUrl) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putInt("key_credit_card_row_id", id).commit();
        prefs.edit().putString("key_credit_name", creditName).commit();
        StandOutWindow.show(this, StandoutWallet.class, 1);
        openWebBrowser(webUrl);
        finish();
    }

    private void toast(int R_STRING_ID) {
        ToastUtils.toast(this, R_STRING_ID, true);
    }
    
    private void goWebsiteIntent(String url) {
        UrlValidator urlValidator = new UrlValidator();
        if (URLUtil.isValidUrl(url)) {
            if (urlValidator.isValid(url)) {
                Intent openWebsite = new Intent(Intent.ACTION_VIEW);
                openWebsite.setData(Uri.parse(url));
                startActivity(openWebsite);
            }
        } else {
            String reFormatUrlUrl = "http://" + url;
            if (urlValidator.isValid(reFormatUrlUrl)) {
                Intent openWebsite = new Intent(Intent.ACTION_VIEW);
                openWebsite.setData(Uri.parse(reFormatUrlUrl));
                startActivity(openWebsite);
            }
        }
    }
    
    private void goWebsiteIntentNew(String url, String webPass, String groupName, int id,
            String label) {
        String reFormatUrlUrl = "http://" + url;
        UrlValidator urlValidator = new UrlValidator();
        if (URLUtil.isValidUrl(url)) {
            if (urlValidator.isValid(url)) {
                copyPassToClipboard(url, webPass, groupName, id, label);
            }
        } else {
            if (urlValidator.isValid(reFormatUrlUrl)) {
                copyPassToClipboard(reFormatUrlUrl, webPass, groupName, id, label);
            } else {
                copyPassToClipboard(url, webPass, groupName, id, label);
            }
        }
    }

    /**
     * A card with no rewards URL opens a fixed default page. Any other value goes through
     * goWebsiteIntent's validation.
     */
    private void openWebBrowser(String rewardsSiteUrl) {
        if (rewardsSiteUrl == null) {
            Intent openWebsite = new Intent(Intent.ACTION_VIEW);
            openWebsite.setData(Uri.parse("http://www.google.com"));
            startActivity(openWebsite);
        } else {
            goWebsiteIntent(rewardsSiteUrl);
        }
    }

    /**
     * Copies webPass when there is one, opens the URL or a fixed default page when it is null,
     * stores id, label and group name in default preferences, shows StandoutGeneralWin window 1,
     * and finishes the activity. The clip's label comes from a string resource; the record's own
     * label is only stored.
     */
    private void copyPassToClipboard(String url, String webPass, String groupName, int id,
            String label) {
        String lable = getResources().getString(R.string.label);
        if (webPass != null) {
            proceedClipboard(lable, webPass);
            toast(R.string.dialog_info_msg);
        }
        if (url != null) {
            Intent openWebsites = new Intent(Intent.ACTION_VIEW);
            openWebsites.setData(Uri.parse(url));
            startActivity(openWebsites);
        } else if (url == null) {
            Intent openWebsites = new Intent(Intent.ACTION_VIEW);
            openWebsites.setData(Uri.parse("http://www.google.com"));
            startActivity(openWebsites);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putInt("key_general_row_id", id).commit();
        prefs.edit().putString("key_general_label", label).commit();
        prefs.edit().putString("key_general_group_name", groupName).commit();
        StandOutWindow.show(MainActivity.this, StandoutGeneralWin.class, 1);
        finish();
    }

    /**
     * Honeycomb and later use the content ClipboardManager with a plain-text ClipData. Older
     * systems get the text ClipboardManager. The same service name returns the class that matches
     * each version.
     */
    @SuppressLint("NewApi")
    public void proceedClipboard(String label, String webPass) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText(label, webPass);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(webPass);
        }
    }

    /**
     * Overrides the AutoLogoutActivity hook. It clears pending screens, then either just finishes
     * when stealth mode is on, or opens LoginActivity as the root of a fresh task.
     */
    @Override
    protected void startMainPage() {
        AutoLogoutActivity.killAllThePendingScreen(this);
        Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sp_key_stealth_mode", false);
        if(isStealthMode) {
            finish();
        } else {
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));  
        }
    }

    /**
     * Passes myHandler so the loader can show the spinner from onForceLoad.
     */
    @Override
    public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
        return new DataLoader(this, myHandler);
    }

    /**
     * The order matters here. The adapter gets the data before isNewRecordAdded computes positions
     * from it, and refreshSearchValue runs last so an active search filters the fresh list again.
     */
    @Override
    public void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {
        group = data;
        mAdapter.changeData(group);
        isNewRecordAdded();
        setProgressBarIndeterminateVisibility(false);
        refreshSearchValue();
    }

    /**
     * After an add, this clears the flag, finds the new record's group and selects that group's
     * last child. Example: a website group of 5 selects child 4. A name matching no kind leaves
     * child 0, and getNewItemGroupPos returns 0 for an unknown group. With no new record, the
     * saved scroll position is restored instead.
     */
    private void isNewRecordAdded() {
        boolean isNewRecord = new IsNewRecordAdded(this).getIsNewRecord();
        if (isNewRecord) {
            new IsNewRecordAdded(this).setIsNewRecord(false);
            String myGroupName = new IsNewRecordAdded(this).getGroupName();
            int groupPos = getNewItemGroupPos(myGroupName);
            int myChildPos = 0;
            if (myGroupName.equalsIgnoreCase(webGroupName)) {
                myChildPos = mAdapter.getGroupSize(webGroupName) - 1;
            } else if (myGroupName.equalsIgnoreCase(creditGroupName)) {
                myChildPos = mAdapter.getGroupSize(creditGroupName) - 1;
            } else if (myGroupName.equalsIgnoreCase(bankGroupName)) {
                myChildPos = mAdapter.getGroupSize(bankGroupName) - 1;
            } else if (myGroupName.equalsIgnoreCase(emailGroupName)) {
                myChildPos = mAdapter.getGroupSize(emailGroupName) - 1;
            } else if (myGroupName.equalsIgnoreCase(passportGroupName)) {
                myChildPos = mAdapter.getGroupSize(passportGroupName) - 1;
            } else if (myGroupName.equalsIgnoreCase(idDocumentGroupName)) {
                myChildPos = mAdapter.getGroupSize(idDocumentGroupName) - 1;
            } else if (myGroupName.equalsIgnoreCase(membershipGroupName)) {
                myChildPos = mAdapter.getGroupSize(membershipGroupName) - 1;
            } else if (myGroupName.equalsIgnoreCase(giftCardGroupName)) {
                myChildPos = mAdapter.getGroupSize(giftCardGroupName) - 1;
            } else if (myGroupName.equalsIgnoreCase(othersGroupName)) {
                myChildPos = mAdapter.getGroupSize(othersGroupName) - 1;
            } 
            expListView.expandGroup(groupPos);
            expListView.setSelectedChild(groupPos, myChildPos, true);
        } else { 
            getInstancesData();
        }
    }

    /**
     * Returns the first case-insensitive name match in the shown list, or 0 when none matches.
     */
    private int getNewItemGroupPos(String groupName) {
        int groupPos = 0;
        int groupSize = group.size();
        for (int i = 0; i < groupSize; i++) {
            String myGroupName = group.get(i).name;
            if (groupName.equalsIgnoreCase(myGroupName)) {
                groupPos = i;
                break;
            }
        }
        return groupPos;
    }
    
    /**
     * Applies saved list state only after a save or restore has filled mListState, then sets the
     * saved row and its pixel offset.
     */
    private void getInstancesData() {
        if (mListState != null) {
            expListView.onRestoreInstanceState(mListState);
            expListView.setSelectionFromTop(mListPosition, mItemPosition);
        }
    }
    
    /**
     * Empties the shown list and gives the adapter the now-empty list, so no rows point at data
     * the loader has released.
     */
    @Override
    public void onLoaderReset(Loader<List<Category>> loader) {
        group.clear();
        mAdapter.changeData(group);
    }


    /**
     * The class is static so it holds no reference to the activity. It names its categories from
     * the static group-name fields and reports load starts only through the handler it is given.
     */
    public static class DataLoader extends AsyncTaskLoader<List<Category>> {
    
        private List<Category> categories;
        private SyncObserver mSyncObserver;
        private boolean isShown = false;
        private Handler myHandler;

        public DataLoader(Context context, Handler myHandler) {
            super(context);
            this.myHandler = myHandler;
        }

        /**
         * Runs on a worker thread. It reads the show-password default, then queries each kind in a
         * fixed order. addGroup drops empty kinds, so group positions depend on content. Example:
         * with no credit cards saved, bank accounts sit at position 1 instead of 2.
         */
        @Override
        public List<Category> loadInBackground() {
            SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
            // A getShowPass of 0 gives false. getChildView shows a row in clear while its flag is
            // false and masks it while true, so 0 makes every row start unmasked.
            isShown = sysObj.getShowPass() == 0 ? false : true;
            List<Category> newCategories = new ArrayList<Category>();
            DbAdapter dba = DbAdapter.getSingleInstance();
            addGroup(newCategories, getCategory(dba.getWebsites(), webGroupName));
            addGroup(newCategories, getCategory(dba.getCreditCards(), creditGroupName));
            addGroup(newCategories, getCategory(dba.getBankAcc(), bankGroupName));
            addGroup(newCategories, getCategory(dba.getEmail(), emailGroupName));
            addGroup(newCategories, getCategory(dba.getPassport(), passportGroupName));
            addGroup(newCategories, getCategory(dba.getIDDocument(), idDocumentGroupName));
            addGroup(newCategories, getCategory(dba.getMembership(), membershipGroupName));
            addGroup(newCategories, getCategory(dba.getGiftCard(), giftCardGroupName));
            addGroup(newCategories, getCategory(dba.getOthers(), othersGroupName));
            return newCategories;
        }

        /**
         * The query's list is stored by reference. In-memory removals in SampleAdapter.removeItem
         * therefore act on this same list.
         */
        private Category getCategory(List<DBObject> dbolist, String name) {
            Category category = new Category();
            category.name = name;
            category.items = dbolist;
            setShowDefault(dbolist, isShown);
            return category;
        }

        private void setShowDefault(List<DBObject> dbobjects, boolean isShow) {
            for (DBObject dbo : dbobjects) {
                dbo.setShowPassword(isShow);
            }
        }

        @Override
        public void deliverResult(List<Category> data) {
            if (isReset()) {
                // An async query came in while the loader is stopped. We
                // don't need the result.
                onReleaseResources(data);
            }
            // Keeping the latest result lets onStartLoading deliver it again without a new query.
            List<Category> oldData = categories;
            categories = data;

            if (isStarted()) {
                // If the Loader is currently started, we can immediately
                // deliver its results.
                super.deliverResult(data);
            }

            // At this point we can release the resources associated with
            // the old data if needed; now that the new result is delivered we
            // know that it is no longer in use.
            if (oldData != null && oldData != data) {
                onReleaseResources(oldData);
            }
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onStartLoading() {
            if (categories != null) {
                // If we currently have a result available, deliver it
                // immediately.
                deliverResult(categories);
            }

            // Register an observer to get notified when the data set changes.
            if (mSyncObserver == null) {
                // SyncObserver registers itself in its constructor, so creating it once is what
                // starts listening for sync broadcasts; onReset unregisters it.
                mSyncObserver = new SyncObserver(this);
            }

            // The loader sets this flag when onContentChanged arrives while it is stopped. A
            // started loader reloads at once instead.
            if (takeContentChanged()) {
                // If the data has changed since the last time it was loaded,
                // start a load.
                forceLoad();
            }
        }

        /**
         * Starts a load and shows the progress indicator.
         */
        @Override
        protected void onForceLoad() {
            // Runs on the thread that called forceLoad. The message reaches the activity's
            // handler, which turns on the spinner.
            super.onForceLoad();
            myHandler.sendEmptyMessage(1);
        }

        /**
         * Handles a request to cancel a load.
         */
        @Override
        public void onCanceled(List<Category> data) {
            super.onCanceled(data);

            // At this point we can release the resources associated with
            // the data if needed.
            onReleaseResources(data);
        }

        /**
         * Handles a request to completely reset the Loader.
         */
        @Override
        protected void onReset() {
            // Ensure the loader is stopped
            onStopLoading();
            // At this point we can release the resources associated with
            // the data if needed.
            if (categories != null) {
                onReleaseResources(categories);
                categories = null;
            }

            // Stop monitoring for changes.
            if (mSyncObserver != null) {
                // Unregisters on the same loader context that SyncObserver registered with, and
                // clears the field so the next onStartLoading creates a new observer.
                getContext().unregisterReceiver(mSyncObserver);
                mSyncObserver = null;
            }
        }

        /**
         * Helper function to take care of releasing resources associated with
         * an actively loaded data set.
         */
        protected void onReleaseResources(List<Category> data) {
        }

        /**
         * Empty kinds never become groups, so every shown group has at least one child.
         */
        private void addGroup(List<Category> catList, Category category) {
            if (category.items.size() > 0) {
                catList.add(category);
            }
        }

        /**
         * Any broadcast with this action marks the loader's content as changed. A started loader
         * then reloads, and a stopped one reloads at its next onStartLoading.
         */
        class SyncObserver extends BroadcastReceiver {

            final DataLoader mLoader;

            public SyncObserver(DataLoader loader) {
                mLoader = loader;
                IntentFilter intentFilter = new IntentFilter("com.obbemex.cloud.sync.android");
                mLoader.getContext().registerReceiver(this, intentFilter);
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                mLoader.onContentChanged();
            }
        };
    }

    /**
     * Inner class, so it can reach the activity's mAdapter at filter time.
     */
    public class MyTextWatcher implements TextWatcher {

        private EditText etQTitle;
        private Drawable x;

        public MyTextWatcher(EditText etTitle, Drawable x) {
            etQTitle = etTitle;
            this.x = x;
        }

        /**
         * Shows the clear icon only while the field holds text, then queues a filter pass. Filter
         * runs performFiltering off the UI thread, so the list changes a moment later, in
         * publishResults.
         */
        public void afterTextChanged(Editable s) {
            etQTitle.setCompoundDrawables(null, null, etQTitle.getText().toString().equals("") ? null
                    : x, null);
            if (mAdapter != null && mAdapter.getFilter() != null) {
                mAdapter.getFilter().filter(s);
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }
    
    
    /**
     * Holds two references: categories (what is shown, possibly filtered) and mOriginalValues (the
     * full list as loaded). Filtering builds new Category objects from mOriginalValues, so the
     * full list survives any number of searches.
     */
    public class SampleAdapter extends BaseExpandableListAdapter implements Filterable {
        Context ctx;
        private List<Category> categories;
        private List<Category> mOriginalValues;
        private Filter mFilter;

        public SampleAdapter(Context ctx, List<Category> categories) {
            this.categories = categories;
            this.mOriginalValues = categories;
        }

        public SampleAdapter() {

        }

        @Override
        public Filter getFilter() {
            // The filter is created once on first use and reused for every later search.
            if (mFilter == null) {
                mFilter = new ExpendableListFilter();
            }
            return mFilter;
        }

        /**
         * Looks in the unfiltered list with an exact, case-sensitive name match and returns 0 when
         * the name is absent. isNewRecordAdded subtracts 1 from the size to get the last child's
         * index.
         */
        public int getGroupSize(String name) {
            for (Category category : mOriginalValues) {
                if (category.name.equals(name)) {
                    return category.items.size();
                }
            }
            return 0;
        }

        /**
         * Both references point to the same list, so shown and original data are one object until
         * the next filter pass.
         */
        public void changeData(List<Category> categories) {
            this.categories = categories;
            mOriginalValues = categories;
            notifyDataSetChanged();
        }

        /**
         * Removes the record with the given id from the named category in memory,
         * in both the shown and the original lists.
         * @param name
         * @param id
         */
        public void removeItem(String name, int id) {
            // The first pass covers the shown list and the second covers the original one. Each
            // loop ends right after its match, before next() is called again, so removing from the
            // list during the iteration does not break it. Only the first record with the id is
            // removed in each category.
            for (Category category : categories) {
                if (category.name.equals(name)) {
                    Iterator<DBObject> dbIterator = category.items.iterator();
                    boolean isExist = true;
                    while (dbIterator.hasNext() && isExist) {
                        DBObject dbo = dbIterator.next();
                        if (dbo.getId() == id) {
                            category.items.remove(dbo);
                            isExist = false;
                        }
                    }
                }
            }
            for (Category category : mOriginalValues) {
                if (category.name.equals(name)) {
                    Iterator<DBObject> dbIterator = category.items.iterator();
                    boolean isExist = true;
                    while (dbIterator.hasNext() && isExist) {
                        DBObject dbo = dbIterator.next();
                        if (dbo.getId() == id) {
                            category.items.remove(dbo);
                            isExist = false;
                        }
                    }
                }
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return categories.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return categories.get(groupPosition).getItems().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categories.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return categories.size();
        }

        /**
         * Ids are just positions, which filtering shifts; that is why hasStableIds returns false.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Reuses recycled views through a ViewHolder in the tag, and shows the name with its child
         * count, e.g. "Email (3)".
         */
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                final ViewGroup parent) {
            ViewHolder groupViewHolder;
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) MainActivity.this.getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.group_row, null);
                groupViewHolder = new ViewHolder();
                groupViewHolder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (ViewHolder) convertView.getTag();
            }
            Category category = (Category) getGroup(groupPosition);
            groupViewHolder.groupName.setText(new StringBuilder(category.name).append(" (")
                    .append(categories.get(groupPosition).getItems().size()).append(")").toString());
            return convertView;
        }

        /**
         * Rows are recycled across kinds, so each kind branch sets the icons and texts it shows.
         * The two click listeners are replaced on every bind so they capture this row's positions.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder childViewHolder;
            if (convertView == null) {
                LayoutInflater childInflater = (LayoutInflater) MainActivity.this.getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = childInflater.inflate(R.layout.listview_row_new, null);
                childViewHolder = new ViewHolder();
                childViewHolder.tileName = (TextView) convertView.findViewById(R.id.tv_item_name);
                childViewHolder.loginID = (TextView) convertView.findViewById(R.id.tv_item_login);
                childViewHolder.loginPass = (TextView) convertView.findViewById(R.id.tv_item_password);
                childViewHolder.imgWebsite = (ImageView) convertView.findViewById(R.id.iv_row_type_s);
                childViewHolder.imgWebsite_layout = (ImageView) convertView.findViewById(R.id.iv_row_type);
                childViewHolder.imgEyes = (ImageView) convertView.findViewById(R.id.imview_eye_shut_open);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ViewHolder) convertView.getTag();
            }

            // For passports, ID documents, memberships and gift cards, the eye opens the editor.
            // For others, it opens the editor when there is no password and toggles masking
            // otherwise. Every other kind toggles masking and redraws.
            childViewHolder.imgEyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strGroupName = categories.get(groupPosition).name;
                    if (strGroupName.equalsIgnoreCase(passportGroupName)) {
                        onChildItemEdit(groupPosition, childPosition);
                    } else if (strGroupName.equalsIgnoreCase(idDocumentGroupName)) {
                        onChildItemEdit(groupPosition, childPosition);
                    } else if (strGroupName.equalsIgnoreCase(membershipGroupName)) {
                        onChildItemEdit(groupPosition, childPosition);
                    } else if (strGroupName.equalsIgnoreCase(giftCardGroupName)) {
                        onChildItemEdit(groupPosition, childPosition);
                    } else if (strGroupName.equalsIgnoreCase(othersGroupName)) {
                        // After loads and filters, group and categories refer to the same list, so
                        // either one indexes the rows now shown.
                        Others others = (Others) group.get(groupPosition).getItems()
                                .get(childPosition);
                        if (others.getPassword() == null) {
                            Intent othersIntent = new Intent(MainActivity.this,
                                    OthersActivity.class);
                            othersIntent.putExtra("key_others_row_id", others.getId());
                            othersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(othersIntent);
                        } else if (others.getPassword() != null) {
                            DBObject dbObject = (DBObject) getChild(groupPosition, childPosition);
                            dbObject.setShowPassword(!dbObject.isShowPassword());
                            notifyDataSetChanged();
                        }
                    } else {
                        DBObject dbObject = (DBObject) getChild(groupPosition, childPosition);
                        dbObject.setShowPassword(!dbObject.isShowPassword());
                        notifyDataSetChanged();
                    }
                }
            });

            // Each kind decides what goes to goWebsiteIntentNew. Websites pass URL and password,
            // and email passes only the password. Bank, passport, ID and gift-card records pass
            // neither, membership passes its site URL, and others pass the password. Credit cards
            // go to showStandoutWindow with the rewards site instead.
            childViewHolder.imgWebsite_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strGroupName = categories.get(groupPosition).name;
                    if (strGroupName.equalsIgnoreCase(webGroupName)
                            || strGroupName.equalsIgnoreCase(emailGroupName)) { // website or email
                        Boolean isWebGroupName = strGroupName.equalsIgnoreCase(webGroupName);
                        if (isWebGroupName) {
                            Website web = (Website) categories.get(groupPosition).getItems()
                                    .get(childPosition);
                            String webUrl = web.getUrl();
                            String webPass = web.getPass();
                            int id = web.getId();
                            String label = web.getName();
                            goWebsiteIntentNew(webUrl, webPass, strGroupName, id, label);
                        } else { // email
                            Email email = (Email) categories.get(groupPosition).getItems()
                                    .get(childPosition);
                            String webPass = email.getPass();
                            int id = email.getId();
                            String label = email.getName();
                            goWebsiteIntentNew(null, webPass, strGroupName, id, label);
                        }
                    } else if (strGroupName.equalsIgnoreCase(creditGroupName)) {
                        CreditCard credit = (CreditCard) categories.get(groupPosition).getItems()
                                .get(childPosition);
                        int id = credit.getId();
                        String label = credit.getName();
                        String webUrl = credit.getRewardsSiteUrl();
                        showStandoutWindow(id, label, webUrl);
                    } else if (strGroupName.equalsIgnoreCase(bankGroupName)) {
                        BankAcc bankObj = (BankAcc) categories.get(groupPosition).getItems()
                                .get(childPosition);
                        String label = bankObj.getName();
                        int id = bankObj.getId();
                        goWebsiteIntentNew(null, null, strGroupName, id, label);
                    } else if (strGroupName.equalsIgnoreCase(passportGroupName)) {
                        Passport passportObj = (Passport) group.get(groupPosition).getItems()
                                .get(childPosition);
                        String label = passportObj.getName();
                        int id = passportObj.getId();
                        goWebsiteIntentNew(null, null, strGroupName, id, label);
                    } else if (strGroupName.equalsIgnoreCase(idDocumentGroupName)) {
                        IDDocument idDoc = (IDDocument) group.get(groupPosition).getItems()
                                .get(childPosition);
                        String label = idDoc.getName();
                        int id = idDoc.getId();
                        goWebsiteIntentNew(null, null, strGroupName, id, label);
                    }  else if (strGroupName.equalsIgnoreCase(membershipGroupName)) {
                        Membership membership = (Membership) group.get(groupPosition).getItems()
                                .get(childPosition);
                        String web_url = membership.getWebsiteUrl();
                        int id = membership.getId();
                        String label = membership.getName();
                        goWebsiteIntentNew(web_url, null, strGroupName, id, label);
                    } else if (strGroupName.equalsIgnoreCase(giftCardGroupName)) {
                        GiftCard giftCard = (GiftCard) group.get(groupPosition).getItems()
                                .get(childPosition);
                        int id = giftCard.getId();
                        String label = giftCard.getName();
                        goWebsiteIntentNew(null, null, strGroupName, id, label);
                    } else if (strGroupName.equalsIgnoreCase(othersGroupName)) {
                        Others others = (Others) group.get(groupPosition).getItems()
                                .get(childPosition);
                        String webPass = others.getPassword();
                        int id = others.getId();
                        String label = others.getName();
                        goWebsiteIntentNew(null, webPass, strGroupName, id, label);
                    }
                }
            });

            String line1 = categories.get(groupPosition).getItems().get(childPosition).getLine1();
            String line2 = categories.get(groupPosition).getItems().get(childPosition).getLine2();
            String line3 = categories.get(groupPosition).getItems().get(childPosition).getLine3();
            Boolean showOrHide = categories.get(groupPosition).getItems().get(childPosition)
                    .isShowPassword();
            String strGroupName = categories.get(groupPosition).name;
            // replaceAll below swaps the literal word "null" wherever it appears in a line for
            // this localised not-available text.
            String na = MainActivity.this.getResources().getString(R.string.na);
            
            if (strGroupName.equalsIgnoreCase(webGroupName)
                    || strGroupName.equalsIgnoreCase(emailGroupName)) {
                if (strGroupName.equalsIgnoreCase(webGroupName)) {
                    Website web = (Website) categories.get(groupPosition).getItems()
                            .get(childPosition);
                    // A favicon is looked up only for URLs longer than 3 characters. A null or
                    // shorter URL gets the generic icons.
                    if (web.getUrl() != null && web.getUrl().length() > 3) {
                        if (web.getUrl() != null) {
                            if (web.getUrl().length() > 3) {
                                String webUrl = web.getUrl();
                                getFavicon(webUrl, childViewHolder.imgWebsite_layout, childViewHolder.imgWebsite);
                            }
                        }
                    } else {
                        childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
                        childViewHolder.imgWebsite
                                .setBackgroundResource(R.drawable.web_icon_transparents);
                        childViewHolder.imgWebsite
                                .setImageResource(R.drawable.web_icon_transparents);
                    }
                } else {
                    childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
                    childViewHolder.imgWebsite
                            .setBackgroundResource(R.drawable.web_icon_transparents);
                    childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
                }

                // Unmasked, line3 is HTML-escaped and bolded so characters such as < and & show
                // literally. Masked, the first 10 characters stay and each later character becomes
                // '*'; (?s) lets '.' match line breaks too. Example: a 16-character line3 shows 10
                // characters and six stars.
                if (!showOrHide) {
                    childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);
                    String webPass = line3;
                    webPass = new StringBuilder("<b>").append(TextUtils.htmlEncode(webPass)).append("</b>").toString();
                    childViewHolder.loginPass.setText(Html.fromHtml(webPass));
                } else if (showOrHide) {
                    childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);
                    String webPass = line3;
                    webPass = webPass.replaceAll("null", na);
                    String noChange = webPass.substring(0, 10);
                    String toStar = webPass.substring(10, webPass.length());
                    toStar = toStar.replaceAll("(?s).", "*");
                    webPass = new StringBuilder(noChange).append(toStar).toString();
                    childViewHolder.loginPass.setText(webPass);
                }
                childViewHolder.tileName.setText(line1);
                childViewHolder.loginID.setText(line2);
            } else if (strGroupName.equalsIgnoreCase(creditGroupName)) { // credit card
                // Sets the card-brand icons first; the password line below depends on the card's
                // expiry date.
                creditCardImageSettings(groupPosition, childPosition,
                        childViewHolder.imgWebsite_layout, childViewHolder.imgWebsite);
                String expDate = ((CreditCard) categories.get(groupPosition).getItems()
                        .get(childPosition)).getExpDate();
                // Unmasked, the whole line is bold and only its first 16 characters may be red.
                // Masked, the first 16 characters stay and only digits after them become stars, so
                // spaces and letters remain. Example: a tail "1234 5678" shows as "**** ****".
                if (!showOrHide) {
                    childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);
                    String creditPass = line3;
                    creditPass = creditPass.replaceAll("null", na);
                    // Red is used only when reminders are on (look-ahead is not "0") and
                    // isColorCardExpiryDate flags the card's expiry against the look-ahead. Only the
                    // first 16 characters are coloured and the rest stay bold.
                    if (ColorExpiryDateValidator.isColorCardExpiryDate(expDate,
                            expiryReminderLookAhead)
                            && isColorText) {
                        String mLine3 = "<font color='red'><b>"
                                + creditPass.substring(0, 16)
                                + "</b></font><b>"
                                + creditPass.substring(16, creditPass.length())
                                + "</b>";
                        childViewHolder.loginPass.setText(Html.fromHtml(mLine3));
                    } else {
                        creditPass = new StringBuilder("<b>").append(creditPass).append("</b>")
                                .toString();
                        childViewHolder.loginPass.setText(Html.fromHtml(creditPass));
                    }

                } else if (showOrHide) {
                    childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);
                    String creditPass = line3.replaceAll("null", na);
                    String noChange = creditPass.substring(0, 16);
                    String changes = creditPass.substring(16, creditPass.length());
                    changes = changes.replaceAll("[0-9]", "*").toString();
                    if (ColorExpiryDateValidator.isColorCardExpiryDate(expDate,
                            expiryReminderLookAhead)
                            && isColorText) {
                        String mLine3 = new StringBuilder("<font color='red'>").append(noChange)
                                .append("</font>").append(changes).toString();
                        childViewHolder.loginPass.setText(Html.fromHtml(mLine3));
                    } else {
                        creditPass = new StringBuilder(noChange).append(changes).toString();
                        childViewHolder.loginPass.setText(creditPass);
                    }
                }
                childViewHolder.tileName.setText(line1);
                childViewHolder.loginID.setText(line2);
            } else if (strGroupName.equalsIgnoreCase(bankGroupName)) {
                // Bank rows mask only digits after the fifth character. Example: a tail "12-34"
                // shows as "**-**".
                childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
                childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
                childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
                if (!showOrHide) {
                    childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);
                    String creditPass = line3;
                    creditPass = creditPass.replaceAll("null", na);
                    creditPass = new StringBuilder("<b>").append(creditPass).append("</b>")
                            .toString();
                    childViewHolder.loginPass.setText(Html.fromHtml(creditPass));
                } else if (showOrHide) {
                    childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);
                    String creditPass = line3;
                    creditPass = creditPass.replaceAll("null", na);
                    String noChange = creditPass.substring(0, 5);
                    String replaceToStar = creditPass.substring(5, creditPass.length());
                    replaceToStar = replaceToStar.replaceAll("[0-9]", "*");
                    creditPass = new StringBuilder(noChange).append(replaceToStar).toString();
                    childViewHolder.loginPass.setText(creditPass);
                }
                childViewHolder.tileName.setText(line1);
                childViewHolder.loginID.setText(line2);
            } else if (strGroupName.equalsIgnoreCase(passportGroupName)) {
                childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
                childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
                childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
                // The eye gets a transparent image here, but its click still opens the editor for
                // this kind.
                childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
                String expDate = ((Passport) categories.get(groupPosition).getItems()
                        .get(childPosition)).getExpiryDate();
                // The stored expiry is converted to a calendar and formatted for display. The red
                // check uses the raw stored value and the look-ahead, and applies only while
                // isColorText is true.
                String mExpDate = MyDateFormat.calendarToStringFormater(MyDateFormat
                        .convertYYYYMMDDToCalendar(expDate));
                if (ColorExpiryDateValidator.isColorExpiryDate(expDate, expiryReminderLookAhead)
                        && isColorText) {
                    String styledText = new StringBuilder(line3).append("<font color='red'>")
                            .append(mExpDate).append("</font>").toString();
                    childViewHolder.loginPass.setText(Html.fromHtml(styledText));
                } else {
                    childViewHolder.loginPass.setText(new StringBuilder(line3).append(mExpDate)
                            .toString());
                }
                childViewHolder.tileName.setText(line1);
                childViewHolder.loginID.setText(line2);
            } else if (strGroupName.equalsIgnoreCase(idDocumentGroupName)) {
                childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
                childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
                childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
                childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
                IDDocument idDoc = (IDDocument) categories.get(groupPosition).getItems()
                        .get(childPosition);
                // ID rows show line3 followed by the formatted issue date; there is no expiry
                // colouring.
                String issueDate = idDoc.getIssueDate();
                issueDate = MyDateFormat.calendarToStringFormater(MyDateFormat
                        .convertYYYYMMDDToCalendar(issueDate));
                childViewHolder.tileName.setText(line1);
                childViewHolder.loginID.setText(line2);
                childViewHolder.loginPass.setText(new StringBuilder(line3).append(issueDate)
                        .toString());
            } else if (strGroupName.equalsIgnoreCase(membershipGroupName)) {
                Membership memership = (Membership) categories.get(groupPosition).getItems()
                        .get(childPosition);
                String membershipUrl = memership.getWebsiteUrl();
                // Unlike websites, membership URLs have no length check; any non-null URL goes
                // through the favicon lookup.
                if (membershipUrl != null) {
                    getFavicon(membershipUrl, childViewHolder.imgWebsite_layout, childViewHolder.imgWebsite);
                } else {
                    childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
                    childViewHolder.imgWebsite
                            .setBackgroundResource(R.drawable.web_icon_transparents);
                    childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
                }
                childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
                if (memership.getExpiryDate() != null) {
                    String expDate = memership.getExpiryDate();
                    String mExpDate = MyDateFormat.calendarToStringFormater(MyDateFormat
                            .convertYYYYMMDDToCalendar(expDate));
                    if (ColorExpiryDateValidator.isColorExpiryDate(expDate,
                            expiryReminderLookAhead) && isColorText) {
                        String styledText = new StringBuilder(line3).append("<font color='red'>")
                                .append(mExpDate).append("</font>").toString();
                        childViewHolder.loginPass.setText(Html.fromHtml(styledText));
                    } else {
                        childViewHolder.loginPass.setText(new StringBuilder(line3).append(mExpDate)
                                .toString());
                    }
                } else {
                    childViewHolder.loginPass.setText(line3);
                }
                childViewHolder.tileName.setText(line1);
                childViewHolder.loginID.setText(line2);
            } else if (strGroupName.equalsIgnoreCase(giftCardGroupName)) {
                childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
                childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
                childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
                childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
                GiftCard giftCard = (GiftCard) categories.get(groupPosition).getItems()
                        .get(childPosition);
                String expDate = giftCard.getExpiryDate();
                // A gift-card expiry of 2 characters or fewer, or null, shows the not-available
                // text instead of a date.
                if (expDate != null && expDate.length() > 2) {
                    String mExpDate = MyDateFormat.calendarToStringFormater(MyDateFormat
                            .convertYYYYMMDDToCalendar(expDate));
                    if (ColorExpiryDateValidator.isColorExpiryDate(expDate, expiryReminderLookAhead)
                            && isColorText) {
                        String styledText = new StringBuilder(line3).append("<font color='red'>")
                                .append(mExpDate).append("</font>").toString();
                        childViewHolder.loginPass.setText(Html.fromHtml(styledText));
                    } else {
                        childViewHolder.loginPass.setText(new StringBuilder(line3).append(mExpDate)
                                .toString());
                    }
                } else {
                    expDate = na;
                    childViewHolder.loginPass.setText(new StringBuilder(line3).append(expDate)
                            .toString());
                }
                childViewHolder.tileName.setText(line1);
                childViewHolder.loginID.setText(line2);
            } else if (strGroupName.equalsIgnoreCase(othersGroupName)) {
                Others others = (Others) categories.get(groupPosition).getItems().get(childPosition);
                childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
                childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
                childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
                String pass = others.getPassword();
                String loginId = others.getLoginId();
                String notes = others.getNotes();

                // With a password, the login id decides which line holds the secret: line3 when
                // there is a login id, line2 when there is not. Masked, the first 14 characters
                // stay, and the text from index 15 on becomes one '*' per character.
                if (pass != null & !showOrHide & loginId != null) {
                    String notesPass = line3;
                    childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);
                    notesPass = new StringBuilder("<b>").append(TextUtils.htmlEncode(notesPass)).append("</b>").toString();
                    childViewHolder.loginID.setText(line2);
                    childViewHolder.loginPass.setText(Html.fromHtml(notesPass));

                } else if (pass != null & showOrHide & loginId != null) {
                    String notesPass = line3;
                    childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);
                    String noChange = notesPass.substring(0, 14);
                    String replaceToStar = notesPass.substring(15, notesPass.length());
                    replaceToStar = replaceToStar.replaceAll("(?s).", "*");
                    notesPass = new StringBuilder(noChange).append(replaceToStar).toString();
                    childViewHolder.loginID.setText(line2);
                    childViewHolder.loginPass.setText(notesPass);
                } else if (pass != null & !showOrHide & loginId == null) {
                    String notesPass = line2;
                    childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);
                    notesPass = new StringBuilder("<b>").append(TextUtils.htmlEncode(notesPass)).append("</b>").toString();
                    childViewHolder.loginPass.setText(line3);
                    childViewHolder.loginID.setText(Html.fromHtml(notesPass));
                } else if (pass != null & showOrHide & loginId == null) {
                    String notesPass = line2;
                    childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);
                    String noChange = notesPass.substring(0, 14);
                    String replaceToStar = notesPass.substring(15, notesPass.length());
                    replaceToStar = replaceToStar.replaceAll("(?s).", "*");
                    notesPass = new StringBuilder(noChange).append(replaceToStar).toString();
                    childViewHolder.loginPass.setText(line3);
                    childViewHolder.loginID.setText(notesPass);
                } else if (notes != null) {
                    childViewHolder.loginID.setText(line2);
                    childViewHolder.loginPass.setText(line3);
                    childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
                } else {
                    childViewHolder.loginID.setText(line2);
                    childViewHolder.loginPass.setText(line3);
                    childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
                }
                childViewHolder.tileName.setText(line1);
            }
            return convertView;
        }

        /**
         * Maps the card's one-letter category code to a brand icon on a white background. An
         * unmatched code sets nothing, so a recycled row keeps the icons it had before.
         */
        private void creditCardImageSettings(int groupPosition, int childPosition, ImageView imgWebsite_layout,
                ImageView imgWebsite) {
            CreditCard credit = (CreditCard) categories.get(groupPosition).getItems()
                    .get(childPosition);
            String cardType = credit.getCategory();
            if (cardType.equalsIgnoreCase("V")) {
                imgWebsite_layout.setImageResource(R.drawable.web_icon);
                imgWebsite.setImageResource(R.drawable.visa_icon);
                imgWebsite.setBackgroundResource(R.drawable.ic_white);
            } else if (cardType.equalsIgnoreCase("M")) {
                imgWebsite_layout.setImageResource(R.drawable.web_icon);
                imgWebsite.setImageResource(R.drawable.mastercard_icon);
                imgWebsite.setBackgroundResource(R.drawable.ic_white);
            } else if (cardType.equalsIgnoreCase("A")) {
                imgWebsite_layout.setImageResource(R.drawable.web_icon);
                imgWebsite.setImageResource(R.drawable.amex_icon);
                imgWebsite.setBackgroundResource(R.drawable.ic_white);
            } else if (cardType.equalsIgnoreCase("D")) {
                imgWebsite_layout.setImageResource(R.drawable.web_icon);
                imgWebsite.setImageResource(R.drawable.discover_icon);
                imgWebsite.setBackgroundResource(R.drawable.ic_white);
            } else if (cardType.equalsIgnoreCase("J")) {
                imgWebsite_layout.setImageResource(R.drawable.web_icon);
                imgWebsite.setImageResource(R.drawable.jcb_icon);
                imgWebsite.setBackgroundResource(R.drawable.ic_white);
            } else if (cardType.equalsIgnoreCase("O")) {
                imgWebsite_layout.setImageResource(R.drawable.web_icon);
                imgWebsite.setImageResource(R.drawable.other_credit_card_icon);
                imgWebsite.setBackgroundResource(R.drawable.ic_white);
            } else if (cardType.equalsIgnoreCase("N")) {
                imgWebsite_layout.setImageResource(R.drawable.web_icon);
                imgWebsite.setImageResource(R.drawable.diners_icon);
                imgWebsite.setBackgroundResource(R.drawable.ic_white);
            }
        }

        private void getFavicon(String webUrl, ImageView imgWebsite_layout, ImageView imgWebsite) {
            Boolean isExitFavicon = false;
            if (webUrl.startsWith("http://")) {
                if (faviconFiles != null) {
                    String s = webUrl.substring(7, webUrl.length()).split("/")[0];
                    if (faviconFileNames != null) {
                        for (int i = 0, count = faviconFileNames.length; i < count; i++) {
                            String singleWord = faviconFileNames[i];
                            if (singleWord != null && singleWord.startsWith(s)) {
                                if (faviconFileNames[i] != null) {
                                    imgWebsite_layout.setImageResource(R.drawable.web_icon);
                                    imgWebsite.setBackgroundResource(R.drawable.ic_white);
                                    imgWebsite.setImageBitmap(faviconFiles[i]);
                                    isExitFavicon = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (webUrl.startsWith("https://")) {
                if (faviconFiles != null) {
                    String s = webUrl.substring(8, webUrl.length()).split("/")[0];
                    if (faviconFileNames != null) {
                        for (int i = 0, count = faviconFileNames.length; i < count; i++) {
                            if (faviconFileNames[i] != null) {
                                String singleWord = faviconFileNames[i];
                                if (singleWord != null && singleWord.startsWith(s)) {
                                    imgWebsite_layout.setImageResource(R.drawable.web_icon);
                                    imgWebsite.setBackgroundResource(R.drawable.ic_white);
                                    imgWebsite.setImageBitmap(faviconFiles[i]);
                                    isExitFavicon = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (!webUrl.startsWith("http")) {
                if (faviconFiles != null) {
                    for (int i = 0, count = faviconFileNames.length; i < count; i++) {
                        if (faviconFileNames[i] != null) {
                            String singleWord = faviconFileNames[i];
                            if (singleWord != null && singleWord.startsWith(webUrl.split("/")[0])) {
                                imgWebsite_layout.setImageResource(R.drawable.web_icon);
                                imgWebsite.setBackgroundResource(R.drawable.ic_white);
                                imgWebsite.setImageBitmap(faviconFiles[i]);
                                isExitFavicon = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (!isExitFavicon) {
                imgWebsite_layout.setImageResource(R.drawable.web_icon);
                imgWebsite.setBackgroundResource(R.drawable.ic_white);
                imgWebsite.setImageResource(R.drawable.web_icon_def);
            }
        }

        /**
         * False because child and group ids are positions, which change after each filter pass.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Must be true, or child clicks and selection of a new record would not reach child rows.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        /**
         * Filters records by a text prefix, while leaving mOriginalValues' categories and their
         * item lists intact.
         */
        public class ExpendableListFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                if (prefix == null || prefix.length() == 0) {
                    synchronized (lock) {
                        int indicesCount = mOriginalValues.size();
                        List<Category> allValues = new ArrayList<Category>(indicesCount);
                        for (int w = 0; w < indicesCount; w++) {
                            Category items = new Category();
                            items.setItems(mOriginalValues.get(w).items);
                            items.name = mOriginalValues.get(w).name;
                            allValues.add(items);
                        }
                        // performFiltering works on fresh Category objects that share the original
                        // item lists. setItems on a copy then leaves mOriginalValues' categories
                        // holding their full lists. An empty or null prefix restores every
                        // category.
                        results.values = allValues;
                        results.count = allValues.size();
                    }
                } else {
                    // The prefix is lowercased once and each record decides through isFound.
                    // Example: typing "Ab" tests every record with "ab".
                    String prefixString = prefix.toString().toLowerCase();
                    final List<Category> values;
                    final int count;
                    int indicesCount = mOriginalValues.size();
                    List<Category> mList = new ArrayList<Category>(indicesCount);
                    for (int w = 0; w < indicesCount; w++) {
                        Category items = new Category();
                        items.setItems(mOriginalValues.get(w).items);
                        items.name = mOriginalValues.get(w).name;
                        mList.add(items);
                    }
                    values = mList;
                    count = values.size();
                    final List<Category> newValues = new ArrayList<Category>(count);
                    for (int i = 0; i < count; i++) {
                        Category item = values.get(i);
                        ArrayList<DBObject> filterDbObject = new ArrayList<DBObject>();
                        for (DBObject dbObject : item.items) {
                            if (dbObject.isFound(prefixString)) {
                                filterDbObject.add(dbObject);
                            }
                        }
                        // Only the copy gets the narrowed list, and a category with no matching
                        // record is left out of the result, so an empty category never reaches the
                        // screen.
                        item.setItems(filterDbObject);
                        if (filterDbObject.size() != 0) {
                            newValues.add(item);
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread, so only this method changes what the clicks read. Both categories and
                // group point at the shown list afterwards, so positions from clicks index into
                // the filtered data. While a search is active, isExpand stops the group-expand
                // listener from collapsing other groups, and every remaining group is expanded;
                // an empty prefix turns search-expand mode off.
                isExpand = constraint != null && constraint.length() > 0;
                categories = (List<Category>) results.values;
                group = (List<Category>) results.values;
                if (categories != null && group != null) {
                    if (results.count > 0) {
                        notifyDataSetChanged();
                        if (isExpand) {
                            int count = mAdapter.getGroupCount();
                            for (int i = 0; i < count; ++i) {
                                expListView.expandGroup(i);
                            }
                        }
                    } else {
                        // No category matched. The shown list is now empty, search-expand mode is
                        // cleared, and the list is invalidated rather than just refreshed.
                        isExpand = false;
                        notifyDataSetInvalidated();
                    }
                }
            }
        }
    }
}

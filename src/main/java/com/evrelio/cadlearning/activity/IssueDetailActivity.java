package com.evrelio.cadlearning.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.fragments.IssueDetailFragment;
import com.evrelio.cadlearning.tdi.TdiIssue;

public class IssueDetailActivity extends FragmentActivity {

    /**
     * Stays null after a restore, since the fragment is only created when there is no saved state;
     * the back paths then skip clearWebView().
     */
    private IssueDetailFragment fragment = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_detail);
        
        try {
			Intent i = this.getIntent();
			TdiIssue iss = (TdiIssue) i.getSerializableExtra("issue");

			// A missing or non-TdiIssue extra throws here; the empty catch keeps the layout's
			// default title instead.
			this.setTitle(" " + iss.title);
		} catch (Exception e) {
		}

        // Set the back button
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ActionBarHelper helper = new ActionBarHelper();
            helper.setBackButton();
        }

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putSerializable("issue", getIntent().getSerializableExtra("issue"));
            
            // The field starts null and onCreate runs once per instance, so this always builds a
            // new fragment.
            if(fragment == null) {
            		fragment = new IssueDetailFragment();
            }
            
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.issue_detail_container, fragment).commit();         
         
        }
    
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While AppDetails.firstLoad is set, every menu item is swallowed here, so neither Up nor
        // any other item is handled.
        if (AppDetails.firstLoad) return true;
    	if (item.getItemId() == android.R.id.home) {
            // Return to the previous activity
        	if(fragment != null) {
        		// The web view is cleared before finish() so the fragment's page stops before the
        		// activity goes.
        		fragment.clearWebView();
        	}
            finish();
            return true;
        
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        // While AppDetails.firstLoad is set the back key does nothing and the activity stays open.
        if (AppDetails.firstLoad) return;
    	if (fragment != null) {
    		fragment.clearWebView();
    	}
    	super.onBackPressed();
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Kept in its own class so getActionBar(), API 11 and up, is only reached behind the version
     * check in onCreate.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class ActionBarHelper {

        void setBackButton() {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

}

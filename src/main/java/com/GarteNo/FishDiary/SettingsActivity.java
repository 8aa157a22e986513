/*
 * Shows the preferences screen from R.xml.preferences and wires several preferences. A change
 * listener registered on the default preferences in onCreate and removed in onDestroy copies the
 * "sync" toggle into the automatic-sync flag of the diary provider for the stored account. The
 * "weltator" preference opens a web page from a string resource. The "share" checkbox enables or
 * disables the three dependent share checkboxes, both when the screen opens and whenever it is
 * toggled.
 */
package com.GarteNo.FishDiary;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class SettingsActivity extends SherlockPreferenceActivity {
	
	/**
	 * Kept in a field so the same instance registered in onCreate can be unregistered in
	 * onDestroy.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			
			if (key.equals("sync")) {
				
				// The account name lives in a separate "settings" file, not the default
				// preferences; an empty name means no account is chosen and sync is left alone.
				SharedPreferences settingsPref = getSharedPreferences("settings", MODE_PRIVATE);
				if (settingsPref.getString("account", "").length() > 0){
					Account account = new Account(settingsPref.getString("account", ""), "com.google");
			    	// The authority must match the diary provider's; a missing "sync" key counts
			    	// as true.
			    	ContentResolver.setSyncAutomatically(account, "com.GarteNo.FishDiary.provider.DiaryProvider", prefs.getBoolean("sync", true));
				}			
			}
			
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	// Registered before the screen is built; only changes made while this activity lives reach
    	// the listener.
    	sp.registerOnSharedPreferenceChangeListener(this.listener);
    	
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        
        Preference mpFreshPref = findPreference("weltator");
        if (mpFreshPref != null) {
        	mpFreshPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse(getString(R.string.app_package_web)));
					startActivity(intent);
					return true;
				}
			});
        }
        
        CheckBoxPreference sharePref = (CheckBoxPreference) findPreference("share");
        if (sharePref != null) {
        	sharePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					
					// This callback runs before the new value is stored, so isChecked still
					// reports the old state and its negation is the new one.
					boolean isEnabled = !((CheckBoxPreference)preference).isChecked();
					
					((CheckBoxPreference) findPreference("share_location")).setEnabled(isEnabled);
					((CheckBoxPreference) findPreference("share_method")).setEnabled(isEnabled);
					((CheckBoxPreference) findPreference("share_images")).setEnabled(isEnabled);
					
					// Returning true lets the toggle be saved.
					return true;
				}
			});
        	
        	// Initial enable state mirrors the stored value; the casts assume all three keys exist
        	// as checkboxes in the XML.
        	boolean isEnabled = sharePref.isChecked();
        	((CheckBoxPreference) findPreference("share_location")).setEnabled(isEnabled);
        	((CheckBoxPreference) findPreference("share_method")).setEnabled(isEnabled);
        	((CheckBoxPreference) findPreference("share_images")).setEnabled(isEnabled);
		}      
        
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate so the listener stops receiving changes once the
        // activity is gone.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this.listener);
        super.onDestroy();
    }
   
}

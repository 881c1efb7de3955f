/*
 * Country code picker that lists codes from an AutoCompleteCache as formatted strings, filters
 * them as the user types, and passes a tapped entry to selectCountryCodeCommand. The typed filter
 * is kept in a field, saved through the instance state bundle and saveState/resumeState, and
 * reapplied on every updateViewFromModel.
 */
package com.tellevel.astrachat.views.setup.mangga;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.tellevel.astrachat.views.ViewActivityBase;

import app.resources.AppResources.LayoutIds;
import app.resources.AppResources.StringIds;
import app.resources.AppResources.ViewIds;

import java.util.Vector;

import unnamed.ArgumentCommand;
import unnamed.AutoCompleteCache;
import unnamed.Command;
import unnamed.StringPair;
import unnamed.ValueProvider;

public class SelectCountryCodeViewActivity extends ViewActivityBase implements TextWatcher, AdapterView.OnItemClickListener {
	/**
	 * Bundle key under which the current filter text is saved and restored.
	 */
	private static final String COUNTRY_FILTER = "country code filter";

	private ArrayAdapter adapter;
	
	private boolean initialized;

	private AutoCompleteCache model;
	private ArgumentCommand selectCountryCodeCommand;
	private Command cancelCommand;
	
	private ListView list;
	private EditText searchField;
	private String filter;

	public void setModel(AutoCompleteCache model) {
		this.model = model;
		
	}

	public void setSelectCountryCodeCommand(
			ArgumentCommand selectCountryCodeCommand) {
		this.selectCountryCodeCommand = selectCountryCodeCommand;		
	}

	public void setCancelCommand(Command cancelCommand) {
		this.cancelCommand = cancelCommand;
	}

	@Override
	protected void updateMenu(Menu menu) {
		
	}

	@Override
	protected int getMenuRes() {
		return 0;
	}

	@Override
	protected void updateViewFromModel() {
		if(!initialized) {
			getSupportActionBar().setTitle(StringIds.country_code_title);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			// Each element of the returned Vector is cast to a StringPair. The local array named
			// model declared next shadows the field for the rest of this block.
			Vector countriesCodes = model.filter();

			String[] model = new String[countriesCodes.size()];
			
			for(int i = 0; i < model.length; i++) {
				StringPair pair = (StringPair) countriesCodes.get(i);
				
				// Each row uses the country_code_format string filled with pair.first then
				// pair.second, and these strings are what the list shows and filters on.
				model[i] = String.format(
						getString(StringIds.country_code_format),
						pair.first,
						pair.second
				);
			}
			list = (ListView)findViewById(ViewIds.country_code_list);
			searchField = (EditText)findViewById(ViewIds.country_code_search);
			
			adapter = new ArrayAdapter<String>(this, LayoutIds.country_code_list_item, ViewIds.code_name, model);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);

			searchField.addTextChangedListener(this);

			initialized = true;
		}

		// Reapplies a restored filter. setText also fires onTextChanged, which filters again and
		// stores the same text.
		if(filter != null) {
			searchField.setText(filter);
			adapter.getFilter().filter(filter);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch(item.getItemId()){
        case android.R.id.home:
            onBackPressed();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
       }

       return result;
    }


	@Override
	public int getContentViewId() {
		return LayoutIds.country_code;
	}

	public Object saveState() {
		return filter;
	}

	public void resumeState(Object data) {
		filter = (String) data;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// ArrayAdapter filtering runs asynchronously, so the list updates after this returns while
		// the filter text is stored at once.
		adapter.getFilter().filter(s);
		
		filter = s.toString();
	}
	
	public void onBackPressed() {
		if(cancelCommand.canExecute()) {
			cancelCommand.execute();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(final AdapterView parent, final View view, final int position, long id) {
		// The provider reads the tapped row lazily, so the command receives the formatted string
		// from the filtered list.
		ValueProvider provider = new ValueProvider() {
			@Override
			public Object getValue() {
				return parent.getItemAtPosition(position);
			}
		};
		if(selectCountryCodeCommand.canExecute(provider)) {
			selectCountryCodeCommand.execute(provider);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(COUNTRY_FILTER, filter);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			filter = savedInstanceState.getString(COUNTRY_FILTER);

			// A missing saved filter becomes "", so the next update reapplies an empty filter and
			// shows the full list.
			if(filter == null) {
				filter = "";
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
}

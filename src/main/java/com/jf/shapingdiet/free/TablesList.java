/*
 * Lets the user choose between food and dish when adding to the diary, then passes what the child
 * screen picked back as its own result. Result code 2 and the home menu item both finish this
 * screen with code 2, so the request to go home reaches its caller too.
 */
package com.jf.shapingdiet.free;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class TablesList extends ListActivity{
	private AdapterView.OnItemClickListener itemClickListener = new CategoryItemClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		
		this.registerForContextMenu(getListView());
		getListView().setClickable(true);
		getListView().setOnItemClickListener(this.itemClickListener);
		
		TextView heder = (TextView) findViewById(R.id.heder);
		heder.setText(getResources().getString(R.string.add));
		
		// Food must stay first: CategoryItemClickListener treats row id 0, the position in this
		// ArrayAdapter, as food.
		String [] categories = new String[] {getResources().getString(R.string.food),
										getResources().getString(R.string.dish)};
		
		ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this,
																		R.layout.row_category, categories);		
		setListAdapter(categoryAdapter);
		
		getListView().setTextFilterEnabled(true);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo){
		// Only the default context menu is built; the list is registered for it in onCreate.
		super.onCreateContextMenu(menu, view, menuInfo);
	}
	
	@Override      
	protected void onActivityResult(int requestCode, int resultCode, Intent data){      
		super.onActivityResult(requestCode, resultCode, data);      
		if (resultCode != RESULT_CANCELED) {      
			// result code 2 asks to go back to the home screen
			if(resultCode == 2){
				setResult(2, null);
				finish();
			} else{
				switch (requestCode){      
					case (0) : {
						// For request 0 the child's extras are copied into this screen's result,
						// so its caller receives what was picked; data must not be null here.
						Intent openLastTable = new Intent();
						openLastTable.putExtras(data.getExtras());
						setResult(RESULT_OK, openLastTable);
						finish();
						break;
					}
				}      
			}
		} 
	}
	
	private static final int HOME_ID = Menu.FIRST;
	private static final int SEARCH_ID = Menu.FIRST + 1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem home = menu.add(Menu.NONE, HOME_ID, Menu.NONE, R.string.menu_home);
		home.setIcon(R.drawable.ic_menu_home);
		MenuItem search = menu.add(Menu.NONE, SEARCH_ID, Menu.NONE, android.R.string.search_go);
		search.setIcon(android.R.drawable.ic_menu_search);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		switch (item.getItemId()) {
		case HOME_ID:{
			// Code 2 is the same home request that onActivityResult forwards from child screens.
			setResult(2, null);
			finish();
			break;
		}			
		case SEARCH_ID:
			// Opens the system search dialog for this activity.
			onSearchRequested();
			break;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}
}

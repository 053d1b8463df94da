/*
 * Lists food or dish categories from the database and hands a choice made on a later screen back
 * to its caller. onCreate opens the database helper, picks one of four category queries from the
 * intent's data string and "Table" extra, and binds each row's Name column to the list, while row
 * taps go to CategoryListItemClickListener. onActivityResult unwinds a child's result code 2 by
 * finishing with 2 itself, and forwards the extras of an OK result for request 0. The helper
 * opened in onCreate is closed in onDestroy.
 */
package com.jf.shapingdiet.free;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.model.Messages;
import com.jf.shapingdiet.free.usage.ActivityInitializer;

import org.acra.ErrorReporter;

public class CategoryList extends ListActivity {
    /**
     * Category rows behind the list; after startManagingCursor the activity deactivates and closes
     * it with its own lifecycle, so no code here closes it.
     */
    Cursor cursor;
    private ShapingDietDatabase dbHelper;

    private AdapterView.OnItemClickListener itemClickListener = new CategoryListItemClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category);
        // Registered for context menus, but onCreateContextMenu adds nothing beyond the default.
        registerForContextMenu(getListView());
        getListView().setClickable(true);
        getListView().setOnItemClickListener(itemClickListener);

        ((TextView) findViewById(R.id.heder)).setText(getIntent().getExtras().getString("CategoryName"));
        dbHelper = new ShapingDietDatabase(this);
        // An open failure is shown and reported but does not stop onCreate; the query block below
        // still runs and has its own catch.
        try {
            dbHelper.open();
        } catch (Exception ex) {
            Messages.showError(this, ex.getMessage());
            ex.printStackTrace();

            ErrorReporter.b().a(ex);

        }
        catch (Error er) {
            Messages.showError(this, er.getMessage());
            er.printStackTrace();

            ErrorReporter.b().a(er);
        }

        try {
            // A data string of exactly "1" lists every category. Any other value limits the query
            // to the Code_first..Code_last range. Either way the data string is also passed to the
            // query. A missing data string throws here, and the catch below then shows the error
            // and leaves the list with no adapter.
            if (!getIntent().getDataString().equals("1")) {
            	String code_first = getIntent().getExtras().getString("Code_first");
            	String code_last = getIntent().getExtras().getString("Code_last");
            	// A "Table" extra of "Food_category" selects the food queries; any other value
            	// selects the dish queries.
            	if (getIntent().getExtras().getString("Table").equals("Food_category")) {
            		cursor = ShapingDietDatabase.queryFoodCategoriesInRange(code_first, code_last, getIntent().getDataString());
            	} else {
            		cursor = ShapingDietDatabase.queryDishCategoriesInRange(code_first, code_last, getIntent().getDataString());
            	}
            } else {
                if (getIntent().getExtras().getString("Table").equals("Food_category")) {
                    cursor = ShapingDietDatabase.queryFoodCategories(getIntent().getDataString());
                } else {
                    cursor = ShapingDietDatabase.queryDishCategories(getIntent().getDataString());
                }
            }
            // Handing the cursor to the activity ties its lifetime to this screen.
            startManagingCursor(cursor);

            String[] from = new String[]{"Name"};
            int[] to = new int[]{R.id.name};
   
            // Copies each row's Name column into the R.id.name view of a row_category row; as a
            // cursor adapter it also needs an _id column in the query result.
            SimpleCursorAdapter nodes = new SimpleCursorAdapter(this, R.layout.row_category, cursor, from, to);
			setListAdapter(nodes);
        } catch (Exception e) {
            Messages.showError(this, e.getMessage());
            e.printStackTrace();
        }
        
        // Runs whether or not the query above succeeded.
        new ActivityInitializer(this).initialize();
    }

    @Override
    protected void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child leaves this list open and unchanged.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		
		// Result 2 is what the home menu item below sends; passing it on and finishing lets a
		// caller that handles 2 the same way close too.
		if (resultCode == 2) {
			setResult(2, null);
			finish();
		} else {
			switch (requestCode) {
				// For request 0 the child's extras are copied unchanged into this activity's own
				// RESULT_OK; results for other request codes are ignored.
				case 0:
					Intent intent = new Intent();
					intent.putExtras(data.getExtras());
					setResult(RESULT_OK, intent);
					finish();		        
		        break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

	    // The item ids 1 to 6 given here are the ones onMenuItemSelected switches on.
	    MenuItem miHome = menu.add(0,1,0,R.string.menu_home);
	    miHome.setIcon(R.drawable.ic_menu_home);
	    MenuItem mi = menu.add(0,2,0,android.R.string.search_go);
	    mi.setIcon(android.R.drawable.ic_menu_search);
	    MenuItem miHelp = menu.add(0,3,0,R.string.help);
	    miHelp.setIcon(R.drawable.ic_menu_help);

	    // Bundle.getBoolean returns false when "add" is absent, so the black list item shows
	    // unless the caller sets "add" to true.
	    if (!getIntent().getExtras().getBoolean("add")) {
		    MenuItem miBlackList = menu.add(0,6,0,R.string.black_list);
		    miBlackList.setIcon(android.R.drawable.ic_menu_agenda);
			
	    }

        DietSettings settings = DietSettings.getInstance(getApplicationContext());
        // Calendar and diary are offered only when the diet profile is valid.
        if (settings.hasValidProfile()) {
		    MenuItem miCalendar = menu.add(0,4,0,R.string.calendar);
		    miCalendar.setIcon(R.drawable.ic_menu_calendar);
		    MenuItem miDiary = menu.add(0,5,0,R.string.diary);
		    miDiary.setIcon(R.drawable.ic_menu_diary);
        }
	
	    
	    return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case 1:
				setResult(2, null);
				finish();
		    	break;
		
		    case 2:
		        onSearchRequested();
		        break;
		
		    case 3:
		    	Intent intent = new Intent(this, Help.class);
		    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	startActivity(intent);
		    	break;
		    	
		    case 4:
		    	intent = new Intent(this, CalendarActivity.class);
		    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	startActivity(intent);
		    	break;

		    case 5:
		    	intent = new Intent(this, FoodDiary.class);
		    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	startActivity(intent);
		    	break;

			case 6:
		    	// Opens MealList with "Table" set to "Black", so that screen shows the black list.
		    	intent = new Intent(CategoryList.this, MealList.class);
		    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	intent.putExtra("Table", "Black");
		    	startActivity(intent);
		    	break;

		    default:
		        // Ids not added above fall through to the default menu handling.
		        result = super.onMenuItemSelected(featureId, item);
		}
		
		return result;
	}
}

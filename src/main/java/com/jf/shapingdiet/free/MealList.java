/*
 * Lists foods and dishes from ShapingDietDatabase and lets the user open, add, edit, blacklist or
 * log them to the diary. onCreate opens the database and picks the mode: a search intent gives a
 * lowercased name query, otherwise the "Table" extra selects recent entries, the black list, or a
 * code range from "Code_first" and "Code_last". loadList stores the cursor in a field that
 * addToDiary later reads by row position. Child screens are started with request codes 0 to 4,
 * which onActivityResult uses to insert, update or pass data back; result code 2 unwinds the
 * lists.
 */
package com.jf.shapingdiet.free;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jf.shapingdiet.free.database.EntryKind;
import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.model.LogUtil;
import com.jf.shapingdiet.free.model.Messages;
import com.jf.shapingdiet.free.numberpicker.NumberPickerCallback;
import com.jf.shapingdiet.free.numberpicker.NumberPickerDialog;
import com.jf.shapingdiet.free.usage.ActivityInitializer;

import java.util.Calendar;

import org.acra.ErrorReporter;

public class MealList extends ListActivity {
	/**
	 * Shared by loadList and addToDiary; addToDiary moves it to a row position to read that row's
	 * name.
	 */
	private Cursor cursor;
	private TextView headerView;

	private ShapingDietDatabase database;

	private MealCursorAdapter adapter;
	/**
	 * Created with this activity; the click listener is attached only when the list shows real
	 * rows.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new MealListItemClickListener(
			this);
	private NumberPickerCallback numberPickerListener = new MealNumberPickerListener(
			this);

	/**
	 * Package-private state set just before showDialog(1) opens the count picker: pendingIntent
	 * holds the result to pass on in add mode, and addToDiaryId and addToDiaryPosition name the
	 * row chosen from the context menu.
	 */
	Intent pendingIntent;
	long addToDiaryId;
	int addToDiaryPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		database = new ShapingDietDatabase(this);
		// A failed open is shown to the user and logged, and onCreate carries on; both Exception
		// and Error are caught.
		try {
			database.open();
		} catch (Exception e) {
			Messages.showError(this, e.getMessage());
			e.printStackTrace();
			ErrorReporter.getInstance().a(e);
		} catch (Error e) {
			Messages.showError(this, e.getMessage());
			e.printStackTrace();
			ErrorReporter.getInstance().a(e);
		} 
		
		new StringBuilder().append("Db is open ").append(ShapingDietDatabase.getDatabase()!=null&&ShapingDietDatabase.getDatabase().isOpen()).toString();
				
		headerView = (TextView) findViewById(R.id.heder);

		Intent intent = getIntent();

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			if (query == null) {
				// A query picked from suggestions arrives as a data URI, and the row's "Name"
				// column becomes the query. Without that row the search closes.
				Uri data = intent.getData();
				Cursor c = managedQuery(data, null, null, null, null);
				if (c == null || !c.moveToFirst()) {
					finish();
					return;
				} else {
					query = c.getString(c.getColumnIndexOrThrow("Name"));
				}
			}
			// Records the final query, including one read from a suggestion row, in the recent
			// searches kept under that authority.
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, "com.jf.shapingdiet.SuggestionProvider", 1);
			suggestions.saveRecentQuery(query, null);

			// Extras the search was launched with are copied onto this intent, so the later reads
			// of getIntent().getExtras(), such as the "Table" lookup, see the caller's context.
			Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
			if (appData != null) {
				intent.putExtras(appData);
			}

			// Names are matched in lower case, e.g. a query of "Apple" is searched as "apple".
			loadList(query.toLowerCase());
		} else {
			loadList(null);
		}

		new ActivityInitializer(this).initialize();
	}

	/**
	 * Acts only when the list was started with extras. In add mode with no "sourceActivity", the
	 * result is kept in pendingIntent marked "close" and the count picker opens; with one, control
	 * goes back to that activity by class name. Otherwise the item's info screen starts with
	 * request code 0, so its result reaches case 0 of onActivityResult.
	 */
	void openItem(long id) {

		if (getIntent().getExtras() != null) {
			Intent i = new Intent();
			i.putExtras(getIntent().getExtras());
			i.putExtra("_id", id);

			if (getIntent().getExtras().getBoolean("add")) {
				if (getIntent().getStringExtra("sourceActivity") == null) {
					pendingIntent = (Intent) i.clone();
					pendingIntent.putExtra("close", true);
					showDialog(1);
				} else {
					i.putExtra("_id", id);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.setClassName(this,
							getIntent().getStringExtra("sourceActivity"));
					startActivity(i);
				}
			} else {
				// Ids above 10000 belong to foods, lower ones to dishes
				if (id > 10000) {
					i.setClass(this, FoodInfo.class);
				} else {
					// The boundary id 10000 itself opens DishInfo.
					i.setClass(this, DishInfo.class);
				}
				startActivityForResult(i, 0);
			}

		}
	}

	/**
	 * Chooses the cursor and EntryKind, then configures the list. With namePart null, "Last" gives
	 * recent entries of both kinds, "Black" the black list with an optional "food_type", and any
	 * other table a code range, read as foods only for "Food_category". With a search, "Food" and
	 * "Dishes" restrict it to one kind, and no "Table" searches both.
	 */
	private void loadList(String namePart) {
		EntryKind type;

		if (namePart == null) {

			if (getIntent().getExtras().getString("Table").equals("Last")) {
				cursor = ShapingDietDatabase.queryRecentEntries();				
				type = EntryKind.BOTH;
			} else if (getIntent().getExtras().getString("Table")
					.equals("Black")) {
				if (getIntent().hasExtra("food_type"))
					type = (EntryKind) getIntent().getExtras().getSerializable(
							"food_type");
				else
					type = EntryKind.BOTH;

				cursor = ShapingDietDatabase.queryBlackListEntries();
			} else {
				String from = getIntent().getExtras().getString(
						"Code_first");
				String to = getIntent().getExtras().getString(
						"Code_last");

				String arg = from + " " + to;

				// Any table other than "Food_category" is treated as a dish category.
				type = EntryKind.DISH;
				if (getIntent().getExtras().getString("Table").equals(
						"Food_category")) {
					type = EntryKind.FOOD;
				}

				if (type == EntryKind.FOOD) {
					cursor = ShapingDietDatabase.queryFoodsInRange(from, to);
				} else {
					cursor = ShapingDietDatabase.queryDishesInRange(from, to);
				}

			}

		} else {
			type = null;
			String table = getIntent().getExtras().getString("Table");
			if (table != null) {
				if (table.equals("Food")) {
					type = EntryKind.FOOD;
					cursor = ShapingDietDatabase.searchFoods(namePart);
				} else if (table.equals("Dishes")) {
					type = EntryKind.DISH;
					cursor = ShapingDietDatabase.searchDishes(namePart);
				}
			} else {
				type = EntryKind.BOTH;
				cursor = ShapingDietDatabase.searchFoodAndDishes(namePart);
			}
		}

		if (cursor != null) {
			// A managed cursor is deactivated and requeried by the activity along its lifecycle.
			startManagingCursor(cursor);
		}

		// The no-match row replaces the adapter only for an empty search; an empty category still
		// gets the cursor adapter and simply shows no rows.
		if (cursor.getCount() <= 0 && namePart != null) {
			// Context menu and clicks are switched off so the warning row cannot be opened or
			// blacklisted as if it were an item.
			unregisterForContextMenu(getListView());
			getListView().setClickable(false);
			getListView().setOnItemClickListener(null);
			if (namePart != null) {
				headerView.setText(namePart);
			}
			String[] warnings = new String[] { getResources().getString(
					R.string.no_match) };

			setListAdapter(new ArrayAdapter<String>(
					MealList.this, R.layout.row_category, warnings));

		} else {
			registerForContextMenu(getListView());
			getListView().setClickable(true);
			getListView().setOnItemClickListener(itemClickListener);
			// from maps food columns to row_food fields; dishFrom adds "Structure", bound to
			// R.id.ingredients in row_dish; views lists row_food before row_dish.
			String[] from = new String[] { "Name", "Proteins", "Fats",
					"monosacchar", "starch", "Energy" };

			int[] to = new int[] { R.id.name, R.id.proteins, R.id.fats,
					R.id.monosacchar, R.id.starch, R.id.energy };

			String[] dishFrom = new String[] { "Name", "Proteins", "Fats",
					"monosacchar", "starch", "Energy", "Structure" };

			int[] views = new int[] { R.layout.row_food, R.layout.row_dish };
			int[] viewFields = new int[] { R.id.name, R.id.proteins, R.id.fats,
					R.id.monosacchar, R.id.starch, R.id.energy,
					R.id.ingredients };
			adapter = new MealCursorAdapter(this, this,
					views, cursor, from, to, dishFrom,
					viewFields, type);

			// Header text: the search query first, then a "CategoryName" extra, then the
			// black-list title; otherwise the layout's own text stays.
			if (namePart != null) {
				headerView.setText(namePart);
			} else if (getIntent().hasExtra("CategoryName")) {
				String name = getIntent().getExtras().getString("CategoryName");
				headerView.setText(name);
			} else {
				if (getIntent().getExtras().getString("Table").equals("Black")) {
					headerView.setText(getResources().getString(
							R.string.black_list));
				}
			}

			setListAdapter(adapter);
		}
	}

	/**
	 * Cancelled results are ignored. Result code 2 from any child is passed on with setResult(2)
	 * and finish, so a home request unwinds each list in turn. Other results go by request code: 1
	 * and 3 insert a new food or dish in the current code range, 2 and 4 update one, and 0 returns
	 * the child's extras to this list's caller.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != Activity.RESULT_CANCELED) {
			if (resultCode == 2) {
				setResult(2, null);
				finish();
			} else {
				switch (requestCode) {

				case 3: {

					String arg = getIntent().getExtras().getString(
							"Code_first")
							+ " "
							+ getIntent().getExtras().getString("Code_last");

					// The range bounds come as strings and are parsed as longs, e.g. "100" and
					// "199" become 100 and 199 before being passed to the insert.
					long from = Long.parseLong(getIntent().getExtras().getString(
							"Code_first"));
					long to = Long.parseLong(getIntent().getExtras().getString(
							"Code_last"));

					long id = database
							.insertDish(
									from,
									to,
									data.getStringExtra("Name"),
									data.getStringExtra("Structure"),
									data.getFloatExtra("Proteins",
											0.0f),
									data.getFloatExtra("Fats", 0.0f),
									data.getFloatExtra("monosacchar",
											0.0f),
									data.getFloatExtra("starch", 0.0f),
									data.getFloatExtra("iron", 0.0f),
									data.getFloatExtra("VitaminC",
											0.0f),
									data.getFloatExtra("Energy", 0.0f));
					// An id of -1 from the insert shows an error and stops; no item is opened.
					if (id == -1) {
						Messages.showError(this,
								"Не удалось добавить блюдо, т.к. не осталось свободных ячеек");
						break;
					}
					// The new entry goes through openItem, so in add mode it can continue straight
					// to the diary or back to the source screen.
					openItem(id);
				}
					break;
				case 1: {
					String arg = getIntent().getExtras().getString(
							"Code_first")
							+ " "
							+ getIntent().getExtras().getString("Code_last");

					long from = Long.parseLong(getIntent().getExtras().getString(
							"Code_first"));
					long to = Long.parseLong(getIntent().getExtras().getString(
							"Code_last"));

					long id = database
							.insertFood(
									from,
									to,
									data.getStringExtra("Name"),
									data.getFloatExtra("Proteins",
											0.0f),
									data.getFloatExtra("Fats", 0.0f),
									data.getFloatExtra("monosacchar",
											0.0f),
									data.getFloatExtra("starch", 0.0f),
									data.getFloatExtra("iron", 0.0f),
									data.getFloatExtra("VitaminC",
											0.0f),
									data.getFloatExtra("Energy", 0.0f));
					if (id == -1) {
						Messages.showError(this,
								"Не удалось добавить продукт, т.к. не осталось свободных ячеек");
						break;
					}
					openItem(id);
				}
					break;
				case 4:
					// Missing float extras become 0.0 and a missing "_id" becomes 0.
					ShapingDietDatabase.updateDish(
							data.getLongExtra("_id", 0),
							data.getStringExtra("Name"),
							data.getStringExtra("Structure"),
							data.getFloatExtra("Proteins", 0.0f),
							data.getFloatExtra("Fats", 0.0f),
							data.getFloatExtra("monosacchar", 0.0f),
							data.getFloatExtra("starch", 0.0f),
							data.getFloatExtra("iron", 0.0f),
							data.getFloatExtra("VitaminC", 0.0f),
							data.getFloatExtra("Energy", 0.0f));
					break;
				case 2:
					ShapingDietDatabase.updateFood(
							data.getLongExtra("_id", 0),
							data.getStringExtra("Name"),
							data.getFloatExtra("Proteins", 0.0f),
							data.getFloatExtra("Fats", 0.0f),
							data.getFloatExtra("monosacchar", 0.0f),
							data.getFloatExtra("starch", 0.0f),
							data.getFloatExtra("iron", 0.0f),
							data.getFloatExtra("VitaminC", 0.0f),
							data.getFloatExtra("Energy", 0.0f));
					break;
				case 0: {
					// Result of an info screen: its extras go back to this list's caller with
					// RESULT_OK, and this list closes.
					Intent i = new Intent();
					i.putExtras(data.getExtras());
					setResult(RESULT_OK, i);
					finish();
				}
					break;
				}
			}
		}

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Option ids are 1 home, 2 search, 5 new, 7 help, 8 calendar, 9 diary and 10 black list;
		// each is handled in onMenuItemSelected.
		super.onCreateOptionsMenu(menu);

		boolean blackList = getIntent().hasExtra("Table")
				&& getIntent().getExtras().getString("Table")
						.equals("Black");

		menu.add(0, 1, 0, R.string.menu_home).setIcon(R.drawable.ic_menu_home);
		menu.add(0, 2, 0, android.R.string.search_go).setIcon(
				android.R.drawable.ic_menu_search);
		// "New" is added outside the black list, when there are no extras or when both code bounds
		// are present.
		if (!blackList
				&& (getIntent().getExtras() == null || (getIntent().getExtras()
						.getString("Code_first") != null && getIntent()
						.getExtras().getString("Code_last") != null))) {
			menu.add(0, 5, 0, R.string.menu_new).setIcon(
					R.drawable.ic_menu_add_to_database);
		}
		menu.add(0, 7, 0, R.string.help).setIcon(R.drawable.ic_menu_help);

		boolean profileIsValid = DietSettings.getInstance(
				getApplicationContext()).hasValidProfile();
		if (profileIsValid) {
			menu.add(0, 8, 0, R.string.calendar).setIcon(
					R.drawable.ic_menu_calendar);
			menu.add(0, 9, 0, R.string.diary).setIcon(R.drawable.ic_menu_diary);
		}
		// The black-list item is hidden in add mode and on the black list itself.
		if (!blackList && !getIntent().getExtras().getBoolean("add"))
			menu.add(0, 10, 0, R.string.black_list).setIcon(
					android.R.drawable.ic_menu_agenda);

		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
		case 1:
			// Finishing with result 2 makes each parent list do the same in onActivityResult, back
			// to the screen that started the chain.
			setResult(2, null);
			finish();
			break;
		case 2:
			onSearchRequested();
			break;
		case 10:
			Intent i = new Intent(this, MealList.class);
			// FORWARD_RESULT makes the black-list screen return its result to this list's caller
			// instead of to this list.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			i.putExtra("Table", "Black");
			startActivity(i);
			break;
		case 5:
			// Same condition as for showing the item: with extras, both code bounds are needed
			// before anything can be inserted.
			if (getIntent().getExtras() != null
					&& (getIntent().getExtras().getString("Code_first") == null || getIntent()
							.getExtras().getString("Code_last") == null)) {
				break;
			}

			EntryKind type = EntryKind.DISH;

			if (getIntent() != null && getIntent().hasExtra("Table")) {
				if (getIntent().getExtras().getString("Table").equals(
						"Food_category")) {
					type = EntryKind.FOOD;
				}
			}
			i = new Intent();
			if (type == EntryKind.FOOD) {
				i.setClass(this, NewFood.class);
			} else {
				i.setClass(this, NewDish.class);
			}
			if (getIntent() != null && getIntent().getExtras() != null) {
				i.putExtras(getIntent().getExtras());
			}
			// Request code 1 for a new food and 3 for a new dish select the matching insert in
			// onActivityResult.
			if (type == EntryKind.FOOD) {
				startActivityForResult(i, 1);
			} else {
				startActivityForResult(i, 3);
			}
			break;
		case 7:
			i = new Intent(this, Help.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("page", "about-foods");
			startActivity(i);
			break;
		case 8:
			Intent intent = new Intent(this, CalendarActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		case 9:
			Intent dietIntent = new Intent(this, FoodDiary.class);
			dietIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dietIntent);
			break;

		default:
			consumed = super.onMenuItemSelected(featureId, item);
		}
		return consumed;
	}

	/**
	 * On the black list: restore (12) and remove (11). Elsewhere: add to diary (3) with a valid
	 * profile, change (6) only for ids above 10000, and add to black list (4).
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (getIntent().hasExtra("Table")
				&& getIntent().getExtras().getString("Table")
						.equals("Black")) {
			menu.add(0, 12, 0, R.string.restore);
			menu.add(0, 11, 0, R.string.remove_all);
		} else {

			boolean profileIsValid = DietSettings.getInstance(
					getApplicationContext()).hasValidProfile();
			if (profileIsValid) {
				menu.add(0, 3, 0, R.string.add_to_diary);
			}

			long id = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
			if (id > 10000) {
				menu.add(0, 6, 0, R.string.change);
			}

			menu.add(0, 4, 0, R.string.add_to_black_list);
		}
	}

	/**
	 * Each database change is followed by a requery of the adapter's cursor so the list reflects
	 * it at once.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean consumed;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case 3:
			LogUtil.info("ADD_TO_DIARY_ID " + menuInfo.id);
			addToDiaryId = menuInfo.id;
			// Stored before showDialog(1), which only schedules the dialog; the count is chosen
			// after this method has returned.
			addToDiaryPosition = menuInfo.position;
			showDialog(1);

			consumed = true;
			break;
		case 4:
			LogUtil.info("ADD_TO_BLACK_LIST " + menuInfo.id);
			ShapingDietDatabase.addToBlackList(menuInfo.id);
			adapter.getCursor().requery();

			consumed = true;
			break;
		case 6:
			LogUtil.info("EDIT " + menuInfo.id);
			// Edits always open NewFood with "edit" set and the caller's extras; ids of 10000 and
			// above use request code 2, handled by updateFood, smaller ones 4, handled by
			// updateDish.
			Intent i = new Intent(this, NewFood.class);
			i.putExtra("edit", true);
			i.putExtra("_id", menuInfo.id);
			if (getIntent().getExtras() != null) {
				i.putExtras(getIntent().getExtras());
			}
			if (menuInfo.id >= 10000) {
				startActivityForResult(i, 2);
			} else {
				startActivityForResult(i, 4);
			}
			consumed = true;
			break;
		case 11:
			LogUtil.info("REMOVE_ALL_ID " + menuInfo.id);
			ShapingDietDatabase.retireFood(menuInfo.id);
			adapter.getCursor().requery();
			consumed = true;
			break;
		case 12:
			LogUtil.info("RESTORE_ID " + menuInfo.id);
			ShapingDietDatabase.removeFromBlackList(menuInfo.id);
			adapter.getCursor().requery();
			consumed = true;
			break;
		default:
			consumed = super.onContextItemSelected(item);
		}

		return consumed;
	}

	/**
	 * Only id 1 builds a dialog, a number picker wired to numberPickerListener with 100 as its
	 * third argument; other ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case 1:
			d = new NumberPickerDialog(this,
					this.numberPickerListener, 100);
		}
		return d;
	}

	/**
	 * Logs count of item id to the diary at the "Time" extra, or at the current time when that
	 * extra is absent or 0, then confirms with the row's name. A position of -1 skips the
	 * confirmation.
	 */
	public final void addToDiary(long id, int position, int count) {
		LogUtil.info("addToDiary id - " + id + ", position - " + position
				+ ", count - " + count);
		long time = getIntent().getLongExtra("Time", 0);
		if (time == 0) {
			time = Calendar.getInstance().getTimeInMillis();
		}

		ShapingDietDatabase.addDiaryEntry(time, id, count);
		if (position != -1) {
			try {
				// Moves the shared list cursor to the chosen row to read its "Name"; the format
				// string fills the name into the confirmation.
				cursor.moveToPosition(position);
				int nameIndex = cursor.getColumnIndex("Name");
				String name = cursor.getString(nameIndex);
				String msg = String.format(getResources().getString(
						R.string.node_of_successfully_added), name);
				Messages.showMessage(getApplicationContext(), msg);
			} catch (Exception e) {
				// If the name cannot be read, the error is logged and a message is shown from the
				// format string without a name filled in.
				e.printStackTrace();
				ErrorReporter.getInstance().a(e);
				Messages.showMessage(this, getResources().getString(
						R.string.node_of_successfully_added));
			}
		}
	}
}

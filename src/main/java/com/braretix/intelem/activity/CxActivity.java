/*
 * Lets the user pick a product type and a brand, then lists the matching product models in a third
 * spinner, all read from a local SQLite database. onCreate sets up the header, calls init to load
 * the type and brand tables into the shared static lists, and binds an adapter to each spinner. A
 * selection in either the type or the brand spinner runs the same query on the Product table with
 * both current ids, then refills the model list and rebinds the model spinner. Each query opens
 * the database and closes it again, reusing the db field.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.bean.Product;
import com.braretix.intelem.ui.CustomerSpinner;

import java.util.ArrayList;

public class CxActivity extends Activity {

	private static final String PRODUCT_DATABASE_NAME="product.db";
	/**
	 * Static, so these lists are shared by every instance of this activity; init clears the type
	 * and brand lists before refilling them so a second launch does not duplicate entries.
	 */
	public static ArrayList<Product> typelist = new ArrayList<Product>();
	public static ArrayList<Product> brandlist = new ArrayList<Product>();
	public static ArrayList<Product> modellist = new ArrayList<Product>();
	private CustomerSpinner typespinner, brandspinner, modelspinner;
	ArrayAdapter<Product> typeAdapter = null;
	ArrayAdapter<Product> brandAdapter = null;
	ArrayAdapter<Product> modelAdapter = null;
	/**
	 * Holds the database opened by the most recent query; each use opens and closes it again, so
	 * it is not kept open between calls.
	 */
	String ProductID = null;
	private SQLiteDatabase db;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cx);

		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("查询");
		ImageView img = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		img.setImageResource(R.drawable.btn_back);
		ImageView rightimage = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		rightimage.setVisibility(View.INVISIBLE);

		context = this;

		layoutleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CxActivity.this.finish();
			}
		});
		// Must run before the spinner setup below, because it assigns the three spinner fields and
		// fills typelist and brandlist.
		init();

		typespinner.setList(typelist);
		typeAdapter = new ArrayAdapter<Product>(this,
				android.R.layout.simple_spinner_item, typelist);
		typespinner.setAdapter(typeAdapter);
		typespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Product p1 = (Product) typespinner.getSelectedItem();
				Product p2 = (Product) brandspinner.getSelectedItem();
				String typeid = p1.getId();
				String brandid = p2.getId();
				// Clearing the shared list in place keeps it the same object that the spinner is
				// handed again below.
				modellist.clear();

				String sql = "select * from Product where typeid=?"
						+ "  and  brandsid=?";
				db=context.openOrCreateDatabase(PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
				Cursor cursor2 = db.rawQuery(sql, new String[] { String.valueOf(typeid), String.valueOf(brandid) });
				while (cursor2.moveToNext()) {
					String id = cursor2.getString(0);
					// In a Product row, column 0 is read as the id and column 3 as the display
					// name.
					String name = cursor2.getString(3);

					modellist.add(new Product(id, name));
				}
				cursor2.close();
				db.close();

				// A new adapter is built on each selection, so the model spinner always shows the
				// list just rebuilt for the current type and brand pair.
				modelspinner.setList(modellist);
				modelAdapter = new ArrayAdapter<Product>(CxActivity.this,
						android.R.layout.simple_spinner_item, modellist);
				modelspinner.setAdapter(modelAdapter);

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		brandspinner.setList(brandlist);
		brandAdapter = new ArrayAdapter<Product>(this,
				android.R.layout.simple_spinner_item, brandlist);
		brandspinner.setAdapter(brandAdapter);
		// Same body as the type listener: whichever spinner changes, models are looked up by the
		// pair of currently selected type and brand ids.
		brandspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				Product p1 = (Product) typespinner.getSelectedItem();
				Product p2 = (Product) brandspinner.getSelectedItem();
				String typeid = p1.getId();
				String brandid = p2.getId();
				modellist.clear();

				String sql = "select * from Product where typeid=?"
						+ "  and  brandsid=?";
				db=context.openOrCreateDatabase(PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
				Cursor cursor2 = db.rawQuery(sql, new String[] { String.valueOf(typeid), String.valueOf(brandid) });
				while (cursor2.moveToNext()) {
					String id = cursor2.getString(0);
					String name = cursor2.getString(3);
					modellist.add(new Product(id, name));

				}
				cursor2.close();
				db.close();

				modelspinner.setList(modellist);
				modelAdapter = new ArrayAdapter<Product>(CxActivity.this,
						android.R.layout.simple_spinner_item, modellist);
				modelspinner.setAdapter(modelAdapter);

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}

	public void init() {
		typespinner = (CustomerSpinner) findViewById(R.id.activity_cx_type_csid);
		brandspinner = (CustomerSpinner) findViewById(R.id.activity_cx_brand_csid);
		modelspinner = (CustomerSpinner) findViewById(R.id.activity_cx_style_csid);

		db = openOrCreateDatabase(PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
		String sqltype = "select * from ProductType";
		String sqlbrand = "select * from ProductBrands";
		
		typelist.clear();
		Cursor cursor = db.rawQuery(sqltype, null);
		while (cursor.moveToNext()) {
			// In ProductType, column 1 is the name and column 0 the id; ProductBrands below uses
			// the same layout.
			String type = cursor.getString(1);
			String id = cursor.getString(0);
			typelist.add(new Product(id,type));
		}
		cursor.close();
		
		brandlist.clear();
		Cursor cursor2 = db.rawQuery(sqlbrand, null);
		while (cursor2.moveToNext()) {
			String id=cursor2.getString(0);
			String brand =cursor2.getString(1);
			
			brandlist.add(new Product(id,brand));
			
		}
		cursor2.close();
		// The database is closed once both lists are loaded; each later model lookup reopens it.
		db.close();
	}

}

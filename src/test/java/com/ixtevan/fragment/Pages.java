package com.ixtevan.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtevan.MainActivity;
import com.ixtevan.Screens;
import com.ixtevan.StandIn;
import com.ixtevan.db.DBHelper;

import java.util.HashMap;

/** The drug, treatment and report tests' host: a user of their own on a page of the main screen. */
final class Pages {

	private Pages() {
	}

	/** Registers the test's own user (subscribed if asked, as only test code may) and returns its id. */
	static String user(String name, boolean subscribed) throws Exception {
		String user = Screens.account(name + "@pages.example",
				"8" + String.format("%09d", Math.abs(name.hashCode()) % 1000000000), "secret1");
		if (subscribed) {
			StandIn.subscribe(user);
		}
		return user;
	}

	/** Logs the user in and taps the bottom bar's icon of a page. */
	static MainActivity open(String name, int icon) throws Exception {
		MainActivity main = Screens.logIn(name + "@pages.example", "secret1");
		main.findViewById(icon).performClick();
		Screens.settle(1500);
		return main;
	}

	/** The texts of the shown list's rows: the views' texts joined by ",", rows ended by ";". */
	static String rows(Activity activity, int list, int... texts) {
		RecyclerView view = Screens.shown(activity, list);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < view.getChildCount(); i++) {
			for (int text : texts) {
				TextView field = (TextView) view.getChildAt(i).findViewById(text);
				out.append(field.getVisibility() == View.VISIBLE ? field.getText() : "-").append(texts.length > 1 ? "," : "");
			}
			out.append(';');
		}
		return out.toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) Screens.shown(activity, id)).setText(text);
	}

	/** The local table's rows, each as the given columns joined by ",", rows ended by ";". */
	static String stored(Activity activity, String table, String... columns) {
		StringBuilder out = new StringBuilder();
		DBHelper db = new DBHelper(activity);
		for (HashMap<String, String> row : db.read("select * from " + table + " order by id").get_Listholder()) {
			for (String column : columns) {
				out.append(row.get(column)).append(',');
			}
			out.append(';');
		}
		db.close();
		return out.toString();
	}
}

/*
 * Renders subscription packages (Result objects) as two-line list rows: the first line names the
 * package by its length in days, and the second shows its price after a currency label.
 * PackageSubscriptionViewActivity builds one over the wizard's package array, and the list view
 * asks it for each row.
 */
package com.tellevel.astrachat.views.subscription;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

import app.resources.AppResources;
import unnamed.Result;

public class PackageAdapter extends ArrayAdapter {
    Context context;

    public PackageAdapter(Context context, int layoutResourceId, Result[] results) {
        super(context, layoutResourceId, results);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list supplies one; otherwise it inflates the platform
        // two-line item layout, whose text1 and text2 views are filled below.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(android.R.layout.two_line_list_item, null);
        }

        Result pack = (Result) getItem(position);

        if (pack != null) {


            // text 1
            TextView textView = (TextView) row.findViewById(android.R.id.text1);
            if (textView != null) {

                // Lengths of 1, 7 and 30 days get fixed button labels; any other count, such as
                // 14, is formatted into the generic n-days label.
                switch (pack.getDays()) {
                    case 1:
                        textView.setText(AppResources.StringIds.button_oneDaySub);
                        break;
                    case 7:
                        textView.setText(AppResources.StringIds.button_sevenDaySub);
                        break;
                    case 30:
                        textView.setText(AppResources.StringIds.button_monthlySub);
                        break;
                    default:
                        final String string = context.getResources().getString(AppResources.StringIds.label_subscription_n_days_package, pack.getDays());
                        textView.setText(string);
                        break;
                }
                textView.setGravity(Gravity.CENTER);
            }


            textView = (TextView) row.findViewById(android.R.id.text2);
            if (textView != null) {


                // Always two decimals with grouping, so a price of 15000 shows as 15,000.00 under
                // an English locale; the separators follow the default locale.
                DecimalFormat format = new DecimalFormat("#,###,##0.00");

                textView.setText(context.getResources().getString(AppResources.StringIds.label_idr) + " " + format.format(pack.getPrice()));
                textView.setGravity(Gravity.CENTER);
            }
        }

        return row;
    }
}

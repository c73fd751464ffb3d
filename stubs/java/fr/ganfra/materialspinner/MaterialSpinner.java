// Stand-in for ganfra's MaterialSpinner (fr.ganfra.materialspinner), which the registry does not
// serve. A Spinner whose position 0 is its hint: setAdapter wraps the given adapter so that
// position 0 shows the hint (app:ms_hint in the layout, empty by default) and getSelectedItem()
// there returns the hint text, while positions 1..n are the adapter's items 0..n-1.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class MaterialSpinner extends Spinner {

    private CharSequence hint = "";

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("ms_hint")) {
                int res = attrs.getAttributeResourceValue(i, 0);
                hint = res != 0 ? context.getText(res) : attrs.getAttributeValue(i);
            }
        }
    }

    @Override
    public void setAdapter(final SpinnerAdapter adapter) {
        super.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position == 0 ? hint : adapter.getItem(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position == 0 ? -1 : adapter.getItemId(position - 1);
            }

            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return position == 0 ? hintView(parent) : adapter.getView(position - 1, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return position == 0 ? hintView(parent) : adapter.getDropDownView(position - 1, convertView, parent);
            }

            // the first item's view, emptied, showing the hint instead
            private View hintView(ViewGroup parent) {
                View view = adapter.getCount() > 0 ? adapter.getView(0, null, parent) : new TextView(getContext());
                if (view instanceof TextView) {
                    ((TextView) view).setText("");
                    ((TextView) view).setHint(hint);
                }
                return view;
            }
        });
    }
}

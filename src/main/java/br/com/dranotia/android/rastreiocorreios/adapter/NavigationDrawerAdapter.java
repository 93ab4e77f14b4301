/*
 * Renders a list of MenuItemWrapper entries as drawer rows, each with an icon, a title and a pro
 * badge shown or hidden per item. Rows are inflated through the application context obtained from
 * AndroidApplication. Each bound row takes the item's own click listener, so taps are handled by
 * the wrapper rather than the adapter.
 */
package br.com.dranotia.android.rastreiocorreios.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dranotia.android.rastreiocorreios.AndroidApplication;
import br.com.dranotia.android.rastreiocorreios.MenuItemWrapper;
import br.com.dranotia.android.rastreiocorreios.R;

import java.util.List;

public class NavigationDrawerAdapter extends BaseAdapter {

	private List<MenuItemWrapper> menuList;
	
	public NavigationDrawerAdapter(List<MenuItemWrapper> menuList) {
		this.menuList = menuList;
	}

	@Override
	public int getCount() {
		return this.menuList.size();
	}

	@Override
	public MenuItemWrapper getItem(int position) {
		return this.menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemWrapper item = this.getItem(position);

		// Inflating with parent and false applies the parent's layout params without attaching the
		// row, which the list does itself.
		if (convertView == null) {
			convertView = this.getInflater().inflate(R.layout.navigation_drawer_item, parent, false);
		}
		
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView textTitle = (TextView) convertView.findViewById(R.id.textTitle);
		ImageView imgPro = (ImageView) convertView.findViewById(R.id.imgPro);
		
		image.setImageResource(item.getImageResource());
		textTitle.setText(item.getTitle());
		
		// Both branches are needed because a recycled row may still carry the previous item's
		// visibility.
		if (item.isShowProTag()){
			imgPro.setVisibility(View.VISIBLE);
		} else {
			imgPro.setVisibility(View.GONE);
		}
		
		convertView.setOnClickListener(item.getOnClickListener());
		
		return convertView;
	}
	
	protected LayoutInflater getInflater() {
		return (LayoutInflater) AndroidApplication.getInstance().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

}

/*
 * Base row holder for the home game list. Subclasses fill their views from a TypedBean in
 * bindData, and itemCallback carries the page's item listener to them.
 */
package com.melratec.game.main.page.main.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melratec.game.main.page.main.HomeGamePage;
import com.melratec.game.main.page.main.adapter.bean.TypedBean;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

	public HomeGamePage.GameItemListener itemCallback;

	public BaseViewHolder(View itemView) {
		super(itemView);
	}

	public abstract void bindData(TypedBean data);

}

/*
 * Holds the four views of one grid item, looked up once from the inflated item view so the adapter
 * can reuse them through the view's tag instead of searching on every bind.
 */
package com.melsavio.aboutpage.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.aboutpage.ViewIds;

/**
 * 获取每个grid item中的组件
 */
public final class GridItemHolder
{
  ImageView icon;
  TextView title;
  TextView introduction;
  Button button;
  final OtherAppsAdapter adapter;
  
  public GridItemHolder(OtherAppsAdapter adapter, View view)
  {
    this.adapter = adapter;
    icon = ((ImageView)view.findViewById(ViewIds.image_in_gridview_item));
    title = ((TextView)view.findViewById(ViewIds.title_in_gridview_item));
    introduction = ((TextView)view.findViewById(ViewIds.introduce_in_gridview_item));
    button = ((Button)view.findViewById(ViewIds.button_in_gridview_item));
  }
}

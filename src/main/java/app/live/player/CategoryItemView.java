/*
 * Shows one category row in the live player list and routes its clicks to the hosting
 * LivePlayerActivity. bind fills the name, a two-digit number, the icon and the selection state,
 * and shows the lock icon when a type-7 favorite record exists for the category. A click opens the
 * category, first asking for the stored password when that record exists. A long click hands the
 * lock icon and the category to the activity. Both handlers read the category field that bind
 * sets, so bind must run before any click.
 */
package app.live.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import app.adapter.recycler.ChannelListAdapter;
import app.adapter.recycler.ItemBinding;
import app.adapter.recycler.ItemBindingHelper;
import app.core.AppLog;
import app.core.AppLog.AppSettings;
import app.live.base.ItemListener;
import app.util.AppUtils;

import ps.intro.fireiptv.R;
import ps.intro.fireiptv.helper.database.DatabaseHelper;
import ps.intro.fireiptv.model.TCategoryChannels;
import ps.intro.fireiptv.model.TFavorite;

public class CategoryItemView extends LinearLayout implements ItemBinding<Object> {

  public TextView numberText, nameText;
  public SimpleDraweeView iconView;
  public LinearLayout rootLayout;
  public TCategoryChannels category;
  public ImageView lockIcon;

  public CategoryItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  /**
   * Runs from the constructor, so every child field is set before the first bind.
   */
  public final void initView() {
    inflate(getContext(), R.layout.view_category_item, this);
    numberText = findViewById(R.id.numberText);
    nameText = findViewById(R.id.nameText);
    iconView = findViewById(R.id.iconView);
    rootLayout = findViewById(R.id.rootLayout);
    lockIcon = findViewById(R.id.lockIcon);
    // The listeners sit on rootLayout rather than on this view, so focus and selection are also
    // set on rootLayout.
    rootLayout.setOnClickListener(v -> openCategory());
    rootLayout.setOnLongClickListener(v -> {
      showOptionsDialog();
      return true;
    });
  }

  @Override
  public void bind(Object item, int position) {
    // The item must be a TCategoryChannels; any other type throws ClassCastException here.
    category = (TCategoryChannels) item;
    nameText.setText(category.getCategoryName());
    // Numbers are offset by two. Position 0 shows "02" and position 9 shows "11". %02d pads only
    // below 10, so position 98 shows "100".
    numberText.setText(String.format("%02d", position + 2));

    iconView.setImageURI(category.getCategoryIcon());

    // Selection comes from the model, not from the recycled view, so a reused row drops the focus
    // and selection left from its previous item.
    if (category.isSelected()) {
      rootLayout.requestFocus();
      rootLayout.setSelected(true);
    }
    else {
      rootLayout.clearFocus();
      rootLayout.setSelected(false);
    }

    // Every bind makes a favorites lookup; a type-7 record for this category id shows the lock
    // icon.
    TFavorite lckFav = DatabaseHelper.getInstance().favoriteDao().getFavoriteByTypeAndItemId(7,category.getId());
    if (lckFav == null)
      lockIcon.setVisibility(GONE);
    else
      lockIcon.setVisibility(VISIBLE);

  }

  @Override
  public void setAdapter(ChannelListAdapter adapter) {
    ItemBindingHelper.setAdapter(this, adapter);
  }

  @Override
  public void setListener(ItemListener listener) {
    ItemBindingHelper.setListener(this, listener);
  }

  /**
   * The cast means this view only works inside a LivePlayerActivity.
   */
  public void showOptionsDialog() {
    ((LivePlayerActivity) this.getContext()).toggleLockedCategoryFavorite(lockIcon, category);
  }

  public void openCategory() {

    // The lock record is read again at click time, so a lock toggled since the last bind takes
    // effect.
    TFavorite lckFav = DatabaseHelper.getInstance().favoriteDao().getFavoriteByTypeAndItemId(7,category.getId());

    if (lckFav != null) {// show alert
      // The dialog body is inflated from the activity AppLog reports as current, not from this
      // view's context.
      LayoutInflater li = AppLog.currentActivity().getLayoutInflater();
      View dialogAlert = li.inflate(R.layout.edittext_popup, null);
      EditText etComments = dialogAlert.findViewById(R.id.etComments);

      AppUtils.showCustomDialog(getContext(), "Password", "", "لا", "فتح التصنيف",
              dialogAlert, (dialog, which) -> {
                // Entered text is compared to the password setting ignoring case. Only a match
                // dismisses the dialog, so a wrong entry leaves it open with a message.
                if (etComments.getText().toString().equalsIgnoreCase(AppSettings.passwordSetting().get())) {
                  dialog.dismiss();
                  rootLayout.requestFocus();
                  rootLayout.setSelected(true);
                  ((LivePlayerActivity) this.getContext()).selectCategory(category);
                } else {
                  AppLog.showMessage("الباسورد غير صحيح");
                }
              }, (dialog, which) -> dialog.dismiss());
    } else {
      rootLayout.requestFocus();
      rootLayout.setSelected(true);
      ((LivePlayerActivity) this.getContext()).selectCategory(category);
    }

  }
}

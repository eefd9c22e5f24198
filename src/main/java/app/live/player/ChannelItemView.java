/*
 * Shows one channel row and sends its actions to the hosting LivePlayerActivity. bind fills the
 * display name, a two-digit number, the stream icon and the selection state. It also sets two
 * icons: the favorite icon for a type-1 favorite record and the lock icon for a type-8 record. A
 * click plays the channel, asking first for the stored password when the type-8 record exists. A
 * long click opens a two-choice dialog whose handlers toggle the lock or the favorite. Every
 * handler reads the channel field that bind sets.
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
import ps.intro.fireiptv.model.TChannel;
import ps.intro.fireiptv.model.TFavorite;

public class ChannelItemView extends LinearLayout implements ItemBinding<Object> {

  public TextView numberText, nameText;
  public ImageView favoriteIcon, lockIcon;
  public SimpleDraweeView iconView;
  public LinearLayout rootLayout;
  public TChannel channel;

  public ChannelItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  /**
   * Called from the constructor, so the icon and layout fields exist before bind or any click.
   */
  public final void initView() {
    inflate(getContext(), R.layout.view_channel_item, this);
    numberText = findViewById(R.id.numberText);
    nameText = findViewById(R.id.nameText);
    favoriteIcon = findViewById(R.id.favoriteIcon);
    lockIcon = findViewById(R.id.lockIcon);
    iconView = findViewById(R.id.iconView);
    rootLayout = findViewById(R.id.rootLayout);
    rootLayout.setOnClickListener(v -> openChannel());
    rootLayout.setOnLongClickListener(v -> {
      showOptionsDialog();
      return true;
    });
  }

  @Override
  public void bind(Object item, int position) {
    // A non-TChannel item throws ClassCastException here.
    channel = (TChannel) item;
    nameText.setText(channel.getStreamDisplayName());
    // Numbers start at one: position 0 shows "01". Positions from 99 on show three digits.
    numberText.setText(String.format("%02d", position + 1));

    iconView.setImageURI(channel.getStreamIcon());

    // Selection is taken from the model so that a recycled row does not keep the previous
    // channel's focus.
    if (channel.isSelected()) {
      rootLayout.requestFocus();
      rootLayout.setSelected(true);
    }
    else {
      rootLayout.clearFocus();
      rootLayout.setSelected(false);
    }

    // Each bind makes two favorites lookups, one per icon.
    if (DatabaseHelper.getInstance().favoriteDao().getFavoriteByTypeAndItemId(1,channel.getId()) == null)
      favoriteIcon.setVisibility(GONE);
    else
      favoriteIcon.setVisibility(VISIBLE);

    TFavorite lckFav = DatabaseHelper.getInstance().favoriteDao().getFavoriteByTypeAndItemId(8,channel.getId());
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

  public void showOptionsDialog() {

    // Both records are read at long-click time, so the button labels reflect the current state
    // rather than the state at the last bind.
    TFavorite lckFav = DatabaseHelper.getInstance().favoriteDao().getFavoriteByTypeAndItemId(8,channel.getId());
    TFavorite favFav = DatabaseHelper.getInstance().favoriteDao().getFavoriteByTypeAndItemId(1,channel.getId());

    AppUtils.showChoiceDialog(
            getContext(),
            "",
            "حدد المطلوب عمله ؟",
            favFav != null ? "أزالة من المفضلة" : "إضافة للمفضلة",
            lckFav != null ? "إلغاء القفل" : "قفل القناة", (dialog, which) -> {
              // The first handler toggles the lock and the second the favorite. Each dismisses the
              // dialog before calling the activity, passing the matching icon.
              dialog.dismiss();
              ((LivePlayerActivity) this.getContext()).toggleLockedChannelFavorite(lockIcon, channel);

            }, (dialog, which) -> {
              dialog.dismiss();
              ((LivePlayerActivity) this.getContext()).toggleChannelFavorite(favoriteIcon, channel);
            });
  }

  public void openChannel() {

    // Read at click time, so a lock set after the last bind is still enforced.
    TFavorite lckFav = DatabaseHelper.getInstance().favoriteDao().getFavoriteByTypeAndItemId(8,channel.getId());

    if (lckFav != null) {// show alert
      // The dialog body comes from AppLog's current activity, while the dialog itself uses this
      // view's context.
      LayoutInflater li = AppLog.currentActivity().getLayoutInflater();
      View dialogAlert = li.inflate(R.layout.edittext_popup, null);
      EditText etComments = dialogAlert.findViewById(R.id.etComments);

      AppUtils.showCustomDialog(getContext(), "Password", "", "لا", "مشاهدة القناة",
              dialogAlert, (dialog, which) -> {
                // The match ignores case. A wrong entry keeps the dialog open and shows a message;
                // a match selects the row and then plays the channel with false.
                if (etComments.getText().toString().equalsIgnoreCase(AppSettings.passwordSetting().get())) {
                  dialog.dismiss();
                  rootLayout.requestFocus();
                  rootLayout.setSelected(true);
                  ((LivePlayerActivity) this.getContext()).playChannel(channel, false);
                } else {
                  AppLog.showMessage("الباسورد غير صحيح");
                }
              }, (dialog, which) -> dialog.dismiss());
    } else {
      rootLayout.requestFocus();
      rootLayout.setSelected(true);
      ((LivePlayerActivity) this.getContext()).playChannel(channel, false);
    }

  }
}

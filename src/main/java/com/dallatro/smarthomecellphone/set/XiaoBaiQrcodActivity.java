/*
 * Shows one robot's name in the header and encodes its Config text as a 600 by 600 QR code. The
 * robot arrives as the "params" extra from the list or the create screen. If Config is null or
 * empty, or no bitmap is produced, the image view keeps what the layout gives it.
 */
package com.dallatro.smarthomecellphone.set;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.QrCodeCreator;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.ItemDetail;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

public class XiaoBaiQrcodActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_xiaobaicode);

        ItemDetail item = (ItemDetail)this.getIntent().getSerializableExtra("params");
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(getString(R.string.back), item.getName());
        ImageView qr = (ImageView)this.findViewById(R.id.qrcode);
        if (item.getConfig() != null && !"".equals(item.getConfig())) {
            QrCodeCreator qrCodeCreator = new QrCodeCreator();
            Bitmap bitmap =  qrCodeCreator.createQrCode(item.getConfig(), 600, 600);
            if (bitmap != null) {
                qr.setImageBitmap(bitmap);
            }
        }
    }
}

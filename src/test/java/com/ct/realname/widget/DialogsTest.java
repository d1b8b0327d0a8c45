package com.ct.realname.widget;

import android.app.Activity;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;

import com.ct.realname.AppTest;
import com.ct.realname.R;
import com.ct.realname.util.UtilPermission;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's dialogs inflate their layouts, show their texts and call back. */
public class DialogsTest extends AppTest {

    private Activity host;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadingDialogShowsItsMessageAndClosesAfterTheCallback() {
        final LoadingProgressDialog dialog = new LoadingProgressDialog(host);
        dialog.setMessage("正在上传,请稍候...");
        dialog.setOnCloseButtonCallback(new LoadingProgressDialog.OnMyDialogCallback() {
            @Override
            public void onCallback() {
                calls.add("close while showing: " + dialog.isShowing());
            }
        });
        dialog.show();
        assertEquals("正在上传,请稍候...", text(dialog.getWindow().getDecorView(), R.id.tv_content));
        assertNotNull(dialog.findViewById(R.id.img_rotate).getAnimation());
        dialog.findViewById(R.id.img_close).performClick();
        assertEquals(Arrays.asList("close while showing: true"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void permissionDialogCallsEachButtonsCallback() {
        MyPermissionDialog dialog = permissionDialog("取消", "去设置");
        View root = dialog.getWindow().getDecorView();
        assertEquals("权限申请", text(root, R.id.tv_title));
        assertEquals("请允许使用相机", text(root, R.id.tv_content));
        assertEquals("取消", text(root, R.id.bt_skip));
        assertEquals("去设置", text(root, R.id.bt_sure));
        root.findViewById(R.id.bt_skip).performClick();
        assertFalse(dialog.isShowing());

        permissionDialog("取消", "去设置").findViewById(R.id.bt_sure).performClick();
        permissionDialog("取消", "去设置").onBackPressed();
        assertEquals(Arrays.asList("left", "right", "back"), calls);

        // one label only: one button, no divider
        dialog = permissionDialog("", "去设置");
        assertEquals(View.GONE, dialog.findViewById(R.id.bt_skip).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.view_line).getVisibility());
    }

    @Test
    public void phoneDialogTogglesItsNoticeAndCallsBack() {
        MyPhoneDialog dialog = new MyPhoneDialog(host);
        dialog.setTitle("温馨提示");
        dialog.setMsg("确认拨打客服电话？");
        dialog.setYesBtn("拨打");
        dialog.setNoBtn("取消");
        dialog.setShowNotice(true);
        dialog.setIsYesBottonDismissDialog(false);
        dialog.setOnYesButtonCallback(phoneCallback("yes"));
        dialog.setOnCloseButtonCallback(phoneCallback("close"));
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        assertEquals("温馨提示", text(root, R.id.tv_title));
        assertEquals("确认拨打客服电话？", text(root, R.id.tv_content));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_notice).getVisibility());
        root.findViewById(R.id.ll_notice).performClick();
        assertTrue(dialog.getChecked());
        assertTrue(((CheckBox) root.findViewById(R.id.cb_nomore)).isChecked());

        root.findViewById(R.id.bt_sure).performClick();
        assertTrue(dialog.isShowing()); // this one closes only through its close icon
        root.findViewById(R.id.img_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("yes", "close"), calls);
    }

    @Test
    public void progressDialogShowsItsMessageAndCloses() {
        MyProgressDialogC dialog = new MyProgressDialogC(host);
        dialog.setMessage("正在提交");
        dialog.show();
        assertEquals("正在提交", text(dialog.getWindow().getDecorView(), R.id.tv_content));
        dialog.findViewById(R.id.tv_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogTakesStyledTextAndCallsItsCloseListener() {
        MyProgressDialogC dialog = new MyProgressDialogC(host);
        dialog.setMessage(new SpannableString("正在提交"));
        dialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add("close");
            }
        });
        dialog.show();
        assertEquals("正在提交", text(dialog.getWindow().getDecorView(), R.id.tv_content));
        dialog.findViewById(R.id.tv_close).performClick();
        assertEquals(Arrays.asList("close"), calls);
        assertFalse(dialog.isShowing());
    }

    private MyPermissionDialog permissionDialog(String left, String right) {
        UtilPermission.showMessageOKCancel(host, "请允许使用相机", left, right, callback("left"), callback("right"),
                new MyPermissionDialog.OnMyDialogBackPressed() {
                    @Override
                    public void onBackPressed() {
                        calls.add("back");
                    }
                });
        MyPermissionDialog dialog = (MyPermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private OnMyDialogCallback callback(final String name) {
        return new OnMyDialogCallback() {
            @Override
            public void onCallback() {
                calls.add(name);
            }
        };
    }

    private MyPhoneDialog.OnMyDialogCallback phoneCallback(final String name) {
        return new MyPhoneDialog.OnMyDialogCallback() {
            @Override
            public void onCallback() {
                calls.add(name);
            }
        };
    }
}

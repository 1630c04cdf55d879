/*
 * Each test drives one helper directly, with no screen and no server call. The status-code policy
 * gets a callback that counts how often it is asked. PushDataBean is read back after the tll
 * preferences file is cleared. The page and loader caches are written and read through callbacks.
 * webRows idles the main looper before reading its answer, while loaderRows reads right after the
 * call, so it relies on DataBeanDAO answering at once.
 */
package com.privorix.tll.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.dataBean.DataBean;
import com.privorix.tll.dataBean.PushDataBean;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.sql.DataBeanDAO;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.SqlDataBase;
import com.privorix.tll.utils.code.CodeFactory;
import com.privorix.tll.utils.code.CodeInterface;
import com.privorix.tll.utils.code.CodeMsg;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the account screens rest on: status codes, push preferences, the two caches. */
public class AccountRulesTest extends AppTestCase {

    @Test
    public void statusCodePolicy() {
        // Counts how often the policy asks the screen; the callback ++asked[0] < 0 always answers
        // false.
        final int[] asked = new int[1];
        CodeInterface policy = CodeFactory.getCodeBoolean("reservation");
        for (int ok : new int[]{0, 34, 52}) {
            // Codes 0, 34 and 52 pass without asking the screen, which the zero count below
            // proves.
            assertTrue(policy.getCodeBoolean(() -> ++asked[0] < 0, ok));
        }
        assertEquals(0, asked[0]);
        // not logged in: the screen decides (its noLoginOperation), or accepted without a screen
        for (int noLogin : new int[]{1, 505, 1000}) {
            // For each no-login code the screen is asked once and its false is returned; with a
            // null screen the code passes. Three codes give the count of 3.
            assertFalse(policy.getCodeBoolean(() -> ++asked[0] < 0, noLogin));
            assertTrue(policy.getCodeBoolean(null, noLogin));
        }
        assertEquals(3, asked[0]);
        // Code 3 is refused even when the screen would accept.
        assertFalse(policy.getCodeBoolean(() -> true, 3));
        // The beans policy refuses the network-error code 5001 even with no screen.
        assertFalse(CodeFactory.getCodeBoolean("beans").getCodeBoolean(null, 5001));

        // the check-in refusals read as the server words them; codes without text give ""
        assertEquals("验证失败，宝宝需要完整体验一个项目，请在上一个项目三小时后再进行本次扫码.", CodeMsg.getCodeMsg(1025));
        assertEquals("网络错误，请检查网络", CodeMsg.getCodeMsg(5001));
        assertEquals("", CodeMsg.getCodeMsg(0));
        assertEquals("", CodeMsg.getCodeMsg(3));
    }

    @Test
    public void pushPreferenceStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the preferences makes the first bean read its defaults.
        app.getSharedPreferences("tll", Context.MODE_PRIVATE).edit().clear().commit();
        PushDataBean first = new PushDataBean();
        assertEquals(Collections.singletonList("allpushmsg"), first.getTagList());

        first.setReservationpushMsg(true);
        first.setNonepushMsg(true);
        // Choosing none wins over reservation: only nonepushmsg is sent as a tag.
        assertEquals(Collections.singletonList("nonepushmsg"), first.getTagList());
        first.saveMsg();
        PushDataBean again = new PushDataBean();
        assertTrue(again.isNonepushMsg());
        // A fresh bean reads the saved values back; only the none choice was kept.
        assertFalse(again.isAllpushMsg() || again.isReservationpushMsg());

        // nothing chosen is stored as such, and reads back as all messages
        again.setReservationpushMsg(false);
        assertTrue(again.getTagList().isEmpty());
        again.saveMsg();
        assertEquals(Collections.singletonList("allpushmsg"), new PushDataBean().getTagList());
    }

    @Test
    public void webAndLoaderCaches() {
        Application app = RuntimeEnvironment.getApplication();
        SqlDataBase web = new SqlDataBase(app);
        // The boolean decides overwrite: true writes 1, false leaves 1 in place though 2 is
        // offered, and true again replaces it with 3.
        web.putDataToDB(true, JsUtils.getWebJsarrayByString("page", "<html>1</html>"), "page");
        web.putDataToDB(false, JsUtils.getWebJsarrayByString("page", "<html>2</html>"), "page");
        assertEquals("<html>1</html>", JsUtils.getValueByName("page", webRows(web, "page").optJSONObject(0)));
        web.putDataToDB(true, JsUtils.getWebJsarrayByString("page", "<html>3</html>"), "page");
        assertEquals("<html>3</html>", JsUtils.getValueByName("page", webRows(web, "page").optJSONObject(0)));

        DataBeanDAO loader = new DataBeanDAO(app);
        for (String data : Arrays.asList("[1]", "[2]")) {
            DataBean bean = new DataBean();
            bean.setKey("list");
            bean.setTime(7L);
            bean.setData(data);
            // The same key saved twice leaves one row holding the last data [2] with time 7.
            loader.setDataBean(bean, null);
        }
        List<DataBean> beans = loaderRows(loader, "list");
        assertEquals(1, beans.size());
        assertEquals("[2]", beans.get(0).getData());
        assertEquals(7L, beans.get(0).getTime());

        // each clear empties its own table only
        web.clearData();
        assertEquals(0, webRows(web, "page").length());
        assertEquals(1, loaderRows(loader, "list").size());
        // Only now does the loader table empty; the web clear above left its row.
        loader.deleteAllDataBean();
        assertTrue(loaderRows(loader, "list").isEmpty());
    }

    private static JSONArray webRows(SqlDataBase web, String key) {
        final JSONArray[] rows = new JSONArray[1];
        // The answer is posted to the main looper, so rows[0] stays null until the idle below runs
        // it.
        web.getDataFromDB(key, array -> rows[0] = array);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return rows[0];
    }

    @SuppressWarnings("unchecked")
    private static List<DataBean> loaderRows(DataBeanDAO loader, String key) {
        // Starts as an empty list, so a failing status returns no rows instead of null.
        final Object[] rows = {Collections.emptyList()};
        loader.getDataBean(key, new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void result(int statu, Object o) {
                if (statu == 0) {
                    rows[0] = o;
                }
            }
        });
        // Unchecked: the DAO's result object is taken to be a list of DataBean.
        return (List<DataBean>) rows[0];
    }
}

/*
 * Checks the rules that sit under the home screen's tabs against a live server: the refresh flags
 * in CustomApp.upData and which calls clear them, LoaderParenter's stored copies by age and load
 * mode, the area table, the error view shown when the server cannot be reached, data that arrives
 * after a screen is destroyed, a stored token the server rejects, and location fixes. Every test
 * starts from StartJobsTest.resetApp. Tests that call unreachable() swap BaseHttp.client, and
 * reachable() puts the saved client back. reachable() runs after each test and is also called
 * inside tests to bring the network back partway through. Page traffic is read from the WebView
 * shadow through loadPage, loadResource, lastUrl and html.
 */
package com.privorix.tll.start;

import static com.privorix.tll.start.StartJobsTest.click;
import static com.privorix.tll.start.StartJobsTest.fix;
import static com.privorix.tll.start.StartJobsTest.home;
import static com.privorix.tll.start.StartJobsTest.pushed;
import static com.privorix.tll.start.StartJobsTest.tab;
import static com.privorix.tll.start.StartJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.dataBean.DataBean;
import com.privorix.tll.dataloader.LoaderParenter;
import com.privorix.tll.fragment.HomePageFragmentNew;
import com.privorix.tll.fragment.OpenHapplyFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.privorix.tll.http.BaseHttp;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.sql.DataBeanDAO;
import com.privorix.tll.utils.City.CityName;
import com.privorix.tll.utils.City.CityNameSql;
import com.privorix.tll.utils.UpDataFactroy;
import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;


/** The rules under the start screens: refresh flags, cached loaders and their failures, auto-login failures. */
public class StartRulesTest extends AppTestCase {

    @Before
    public void reset() {
        // Each test starts from the state resetApp leaves, so that flags, cities and stored data
        // from an earlier test do not carry over.
        StartJobsTest.resetApp();
    }

    /**
     * Holds the client that unreachable() replaced; null means BaseHttp.client is the original
     * one. Calling unreachable() twice without reachable() in between would save the replacement
     * instead of the original.
     */
    private static AsyncHttpClient reachableClient;

    @After
    public void reachable() {
        if (reachableClient != null) {
            BaseHttp.client = reachableClient;
            reachableClient = null;
        }
    }

    /** Every request goes to a closed port, as when the server cannot be reached. */
    private static void unreachable() {
        // The current client is saved first so that reachable() can restore it.
        reachableClient = BaseHttp.client;
        BaseHttp.client = new AsyncHttpClient();
        // With no retries, each request fails on its first attempt, so the failure callbacks come
        // without a long wait.
        BaseHttp.client.setMaxRetriesAndTimeout(0, 0);
        BaseHttp.client.setProxy("127.0.0.1", 9);
    }

    private static Object[] load(LoaderParenter loader, String url) {
        return load(loader, url, null);
    }

    /**
     * Starts the load and blocks until the listener has run, then returns {code, result}. The
     * array is used because the anonymous listener can only write through an effectively final
     * local. answer[0] is set only in result(), so the wait ends on the first callback.
     */
    private static Object[] load(LoaderParenter loader, String url, Map<String, String> par) {
        Object[] answer = new Object[2];
        loader.loaderData(url, par, new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void result(int code, Object result) {
                answer[0] = code;
                answer[1] = result;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer;
    }

    @Test
    public void flagsAreClearedOnlyByTheirOwnKindAndAPageResourceReloadsTheTemplate() {
        // An "autologin" URL marks the venue tab for a plain data refresh, not an HTML reload.
        // isUpdata reads that flag and clears it, so the second isUpdata call answers false.
        UpDataFactroy.UpDataUrl("https://app.example/x.json?autologin");
        assertFalse(CustomApp.isUpDataHtml(OpenHapplyFragment.class));
        assertTrue(CustomApp.isUpdata(OpenHapplyFragment.class));
        assertFalse(CustomApp.isUpdata(OpenHapplyFragment.class));

        HomeActivity home = home();
        WebView x5 = findWeb(tab(home, 0).getView());
        loadPage(x5, "recomSupplier.publish.V.create");
        // The template load is kept so the wait below can tell when a new loadDataWithBaseURL call
        // replaces it; the two objects are compared by identity.
        ShadowWebView.LoadDataWithBaseURL first = web(x5).getLastLoadDataWithBaseURL();
        // Loading tll.js with v=allhtml marks the home tab "updatahtml". isUpdata answers false
        // for that kind and leaves the entry in place.
        loadResource(x5, "https://app.example/myapp/js/tll.js?v=allhtml");
        assertFalse(CustomApp.isUpdata(HomePageFragmentNew.class));
        assertEquals("updatahtml", CustomApp.upData.get("HomePageFragmentNew"));
        // Switching away and back makes the home fragment act on its flag: the template is
        // reloaded and the flag is removed.
        click(home, R.id.ll_user_home);
        click(home, R.id.ll_subscribe_home);
        waitFor(() -> web(x5).getLastLoadDataWithBaseURL() != first);
        assertFalse(CustomApp.upData.containsKey("HomePageFragmentNew"));
        assertTrue(loadPage(x5, "recomSupplier.publish.V.create").contains("星星亲子乐园"));
    }

    @Test
    public void cachedLoadersUseTheirCopyByAgeAndReportAFailedServer() {
        String url = "/app.php/area/citys";
        DataBean copy = new DataBean();
        copy.setKey(url);
        copy.setData("{\"statu\":0,\"result\":{\"citys\":[{\"ciarid\":\"9\",\"ciarname\":\"旧城\"}]}}");
        // The copy is 14 minutes old. It is still served below, while a 16-minute-old copy is not,
        // so the age limit lies between those two values.
        copy.setTime(System.currentTimeMillis() - 14 * 60000);
        DataBeanDAO dao = new DataBeanDAO(RuntimeEnvironment.getApplication());
        dao.setDataBean(copy, null);
        LoaderParenter loader = new LoaderParenter(RuntimeEnvironment.getApplication());
        // CACHE_NET checks the stored copy before the network.
        loader.setLoadertype(LoaderParenter.CACHE_NET);
        unreachable();
        assertEquals(copy.getData(), load(loader, url)[1]);
        copy.setTime(System.currentTimeMillis() - 16 * 60000);
        dao.setDataBean(copy, null);
        // With the copy too old and no server, the loader reports code 5001 instead of the stale
        // data.
        assertEquals(5001, load(loader, url)[0]);
        loader.setLoadertype(LoaderParenter.DEFAULT); // the server first, any copy when it fails
        assertEquals(copy.getData(), load(loader, url)[1]);

        reachable();
        loader.setLoadertype(LoaderParenter.CACHE_NET);
        // The live answer lists 北京, unlike the stored copy (旧城), and it replaces that copy with a
        // fresh time, as the offline read after it shows.
        Object[] net = load(loader, url);
        assertTrue(((String) net[1]).contains("北京"));
        unreachable();
        assertEquals(net[1], load(loader, url)[1]);

        // each loader finds a query's copy under the key it stored it with; no copy, no server: a failure
        String comments = "/app/home/getCommentList.json";
        Map<String, String> q101 = Collections.singletonMap("sid", "101"), q102 = Collections.singletonMap("sid", "102");
        reachable();
        // Online loads of two queries store copies that differ only in sid: q101 through CACHE_NET
        // and q102 through DEFAULT.
        Object[] first = load(loader, comments, q101);
        loader.setLoadertype(LoaderParenter.DEFAULT);
        Object[] second = load(loader, comments, q102);
        unreachable();
        assertEquals(second[1], load(loader, comments, q102)[1]);
        // sid 103 was never loaded, so there is no copy to fall back on, and the code is 5004
        // rather than the 5001 for an expired copy.
        assertEquals(5004, load(loader, comments, Collections.singletonMap("sid", "103"))[0]);
        loader.setLoadertype(LoaderParenter.CACHE_NET);
        assertEquals(first[1], load(loader, comments, q101)[1]);
    }

    @Test
    public void storedAreasAreCleared() {
        CityNameSql areas = new CityNameSql(RuntimeEnvironment.getApplication());
        CityName city = new CityName();
        city.setArid(322);
        city.setArname("成都");
        // Stored with a numeric arid and read back by its string form.
        areas.insertToJscity(city);
        assertEquals("成都", areas.getNameByArid("322"));
        // After deleteSql the lookup finds no row and answers null.
        areas.deleteSql();
        assertEquals(null, areas.getNameByArid("322"));
    }

    @Test
    public void unreachableServerGivesDefaultHintsAndCitiesAndAnErrorViewThatRetries() {
        // The network is cut before the home screen exists, so all of its first loads fail.
        unreachable();
        HomeActivity home = home();
        View view = tab(home, 0).getView();
        // The failed page load shows the error view and hides the web view.
        waitFor(() -> view.findViewById(R.id.rl_showno_home).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, findWeb(view).getVisibility());
        // The search hint falls back to fixed text, leading space included.
        waitFor(() -> text(view, R.id.tv_select_home).equals(" 搜索乐园、项目"));
        view.findViewById(R.id.iv_city_home).performClick();
        PopupWindow cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = cities.getContentView().findViewById(R.id.gv_mycity_home);
        // With no city list from the server, the city grid holds a single entry.
        assertEquals(1, grid.getAdapter().getCount());
        cities.dismiss();
        click(home, R.id.ll_happly_home);
        View venues = tab(home, 1).getView();
        waitFor(() -> text(venues, R.id.tv_select_openhapply).equals(" 搜索乐园、项目"));
        waitFor(() -> venues.findViewById(R.id.rl_showno_openhapply).getVisibility() == View.VISIBLE);

        reachable();
        // Clicking the error view retries, and this time the page takes its data.
        venues.findViewById(R.id.rl_showno_openhapply).performClick();
        assertTrue(loadPage(findWeb(venues), "Venue.publish.V.start").contains("星星亲子乐园"));
        click(home, R.id.ll_subscribe_home);
        view.findViewById(R.id.rl_showno_home).performClick();
        assertTrue(loadPage(findWeb(view), "recomSupplier.publish.V.create").contains("星星亲子乐园"));
        // A successful retry hides the error view again.
        assertEquals(View.GONE, view.findViewById(R.id.rl_showno_home).getVisibility());
    }

    /** A tab's data answered after its screen is gone (closed, rotated) is taken without a crash. */
    @Test
    public void dataAnsweredAfterTheScreenIsGone() {
        // Parallel arrays indexed by tab: the page function that tab pushes and its key in
        // CustomApp.upData.
        String[] fns = {"recomSupplier.publish.V.create", "Venue.publish.V.start"};
        String[] keys = {"HomePageFragmentNew", "OpenHapplyFragment"};
        for (int t = 0; t < 2; t++) {
            ActivityController<HomeActivity> ctrl = Robolectric.buildActivity(HomeActivity.class).setup();
            click(ctrl.get(), StartJobsTest.TABS[t]);
            WebView x5 = findWeb(tab(ctrl.get(), t).getView());
            loadPage(x5, fns[t]);
            // The blank load resets lastUrl, so the wait below only passes on a push made after
            // this point.
            x5.loadUrl("about:blank");
            // The flag makes the screen reload its data on the next resume; that answer then comes
            // in after destroy().
            CustomApp.upData.put(keys[t], "updata");
            ctrl.pause().resume().pause().stop().destroy(); // the reload on return is answered after
            String fn = "javascript:" + fns[t] + "(";
            // The late answer still reaches the destroyed screen's web view, and the test passes
            // as long as nothing throws on the way.
            waitFor(() -> lastUrl(x5).startsWith(fn));
        }
    }

    @Test
    public void staleTokenLeavesTheUserLoggedOutWithoutALoginScreen() {
        // A stored token that no server login issued, so the automatic login is refused.
        CustomApp.sp.putObject("token", "0123456789abcdef0123456789abcdef", "s");
        // A fix with permission granted, so the home screen locates and then runs its start-up
        // requests.
        fix(30.66, 104.08, "成都市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = home();
        click(home, R.id.ll_user_home);
        waitFor(() -> CustomApp.upData.containsKey("OpenHapplyFragment")); // "autologin" sent after the answer
        // The refused token leaves the app logged out, with no push binding and the 登录 label on
        // the user tab.
        assertFalse(CustomApp.isLogin());
        assertFalse(CustomApp.pushbind);
        assertEquals("登录", text(tab(home, 3).getView(), R.id.tv_nickname_home));
        // All screens started so far are drained; none of them may be the login screen.
        for (Intent started = nextStarted(); started != null; started = nextStarted()) {
            assertNotEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    /** Left before the first fix came (onStop stopped it): the return asks for it again and the city follows. */
    @Test
    public void returnBeforeTheFirstFixLocatesAgain() {
        fix(39.91, 116.40, "北京市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Stopped before any fix can arrive; onStop stops the location request.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).create().start().stop();
        // Time for a fix to arrive if the request were still running; islocad stays false because
        // none does.
        settle(500);
        assertFalse(home.get().islocad);
        home.restart().resume();
        // After restart and resume a new request runs, and the fix for 北京市 resolves to city id 35.
        waitFor(() -> home.get().islocad && "35".equals(CustomApp.cityid));
    }

    @Test
    public void fixInACityNotListedLeavesTheVenueTabEmptyUntilACityIsChosen() {
        fix(31.23, 121.47, "上海市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = home();
        // 上海市 has no entry in the city list, so the city id becomes empty.
        waitFor(() -> "".equals(CustomApp.cityid));
        click(home, R.id.ll_happly_home);
        WebView x5 = findWeb(tab(home, 1).getView());
        // Given time, the venue tab still loads neither a template nor data while no city is
        // chosen.
        settle(1500);
        assertEquals(null, html(x5));
        assertEquals(null, lastUrl(x5));
        click(home, R.id.ll_subscribe_home);
        tab(home, 0).getView().findViewById(R.id.iv_city_home).performClick();
        PopupWindow cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = cities.getContentView().findViewById(R.id.gv_mycity_home);
        // Once the list has loaded, the grid holds two cities; the first is chosen.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        click(home, R.id.ll_happly_home);
        waitFor(() -> html(x5) != null);
        // onPageFinished is called by hand so the app treats the template as ready and pushes its
        // data.
        x5.getWebViewClient().onPageFinished(x5, web(x5).getLastLoadDataWithBaseURL().baseUrl);
        pushed(x5, "Venue.publish.V.distance"); // follows the data, once it is in
        tab(home, 1).getView().findViewById(R.id.iv_action_openhapply).performClick();
        // The map button passes the chosen city's id, 322, to BDMapActivity through
        // CustomApp.transMap.
        assertEquals("322", CustomApp.transMap.get("BDMapActivity").get("ciarid"));
    }
}

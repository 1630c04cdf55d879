/*
 * Stand-in backend server for the app's .example hosts: the data and the endpoints. Everything is
 * kept in memory, starting from seed.json; users, tokens, orders, posts and the rest are made by
 * the calls themselves.
 */
package tllserver;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

@SuppressWarnings("unchecked")
class Api {
    private static final long DAY = 86400000L, HOUR = 3600000L;
    private static final String HEAD_DEF = "https://app.example/img/default_head.png";
    private final Map<String, Object> seed;
    private final List<Map<String, Object>> users = new ArrayList<>(), posts = new ArrayList<>(),
            orders = new ArrayList<>(), comments = new ArrayList<>(), bills = new ArrayList<>(),
            beans = new ArrayList<>(), notices = new ArrayList<>(), reports = new ArrayList<>(),
            feedbacks = new ArrayList<>();
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private final Set<String> guests = new HashSet<>();
    // codes: 待用的验证码; sent: 每个号码最后发出的验证码
    private final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>(), invites = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    // "u <uid> <uid>" 关注用户, "v <uid> <vid>" 关注场馆
    private final Set<String> follows = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random rnd = new SecureRandom();
    private int seq = 1000;
    // the request being answered
    private Map<String, String> p;
    private boolean web;

    Api(Object seedData) {
        seed = (Map<String, Object>) seedData;
        for (Map<String, Object> s : list("users")) {
            Map<String, Object> u = register(s(s, "umobile"));
            u.putAll(s);
        }
        for (Map<String, Object> s : list("posts")) {
            Map<String, Object> u = find(users, "umobile", s(s, "umobile"));
            posts.add(m("pubid", id(), "uid", u.get("uid"), "pubcontent", s(s, "pubcontent"),
                    "imgs", new ArrayList<>((List<Object>) s.get("imgs")), "pubtime", now(), "nices", new HashSet<String>()));
        }
        for (Map<String, Object> s : list("notices")) notify("", s(s, "systitle"), s(s, "syscontent"));
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static String s(Map<String, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : v.toString();
    }

    static int n(Object v) {
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> ok(Object result) {
        return m("statu", 0, "result", result);
    }

    static Map<String, Object> err(int code, String msg) {
        return m("statu", code, "result", msg);
    }

    private List<Map<String, Object>> list(String seedKey) {
        Object l = seed.get(seedKey);
        return l == null ? new ArrayList<>() : (List<Map<String, Object>>) l;
    }

    private static Map<String, Object> find(List<Map<String, Object>> l, String k, String v) {
        for (Map<String, Object> o : l) if (s(o, k).equals(v)) return o;
        return null;
    }

    private String id() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", rnd.nextInt(256)));
        return b.toString();
    }

    private String arg(String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    // newest first
    private static List<Map<String, Object>> rev(List<Map<String, Object>> l) {
        Collections.reverse(l);
        return l;
    }

    private String store(String kind, byte[] img) {
        String path = "/upload/" + kind + id() + ".jpg";
        files.put(path, img);
        return path;
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    synchronized String lastCode(String mobile) {
        return sent.get(mobile);
    }

    synchronized boolean markPaid(String billNo) {
        for (Map<String, Object> b : bills) {
            if (s(b, "bid").equals(billNo) || s(b, "bsn").equals(billNo)) {
                b.put("paid", true);
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- users

    private Map<String, Object> user() {
        return tokens.get(arg("token"));
    }

    // WebView data wants 1 for "not logged in", the ReListener callers 2 or 23
    private Map<String, Object> noLogin() {
        if (web) return err(1, "请登录");
        return arg("token").isEmpty() ? err(2, "请先登录") : err(23, "登录已失效，请重新登录");
    }

    private Map<String, Object> register(String mobile) {
        Map<String, Object> u = m("uid", id(), "umobile", mobile, "unickname", "用户" + mobile.substring(mobile.length() - 4),
                "uheadimg", HEAD_DEF, "usex", "", "uage", "", "usay", "", "ujdou", 0, "umenu", "", "ucode", hex(3),
                "vips", new HashMap<String, Long>(), "readsys", 0, "invited", 0, "invitejdou", 0, "lastcheck", 0L,
                "pendpub", new ArrayList<String>(), "pendcom", new ArrayList<String>());
        users.add(u);
        return u;
    }

    private int vipDays(Map<String, Object> u, String city) {
        long end = 0, now = System.currentTimeMillis();
        for (Map.Entry<String, Long> e : ((Map<String, Long>) u.get("vips")).entrySet())
            if (city == null || city.equals(e.getKey())) end = Math.max(end, e.getValue());
        return end > now ? (int) ((end - now + DAY - 1) / DAY) : 0;
    }

    private int count(String prefix, String suffix) {
        int c = 0;
        for (String f : follows) if (f.startsWith(prefix) && f.endsWith(suffix)) c++;
        return c;
    }

    // 公开资料
    private Map<String, Object> pub(Map<String, Object> u, Map<String, Object> viewer) {
        String uid = s(u, "uid");
        return m("uid", uid, "unickname", u.get("unickname"), "uheadimg", u.get("uheadimg"), "usay", u.get("usay"),
                "usex", u.get("usex"), "psn_follow", count("u " + uid + " ", ""), "bsn_follow", count("v " + uid + " ", ""),
                "ufans", count("u ", " " + uid), "isme", viewer == u,
                "isfollow", viewer != null && follows.contains("u " + viewer.get("uid") + " " + uid));
    }

    // 自己的资料（登录、userinfo）
    private Map<String, Object> me(Map<String, Object> u) {
        Map<String, Object> r = pub(u, u);
        int days = vipDays(u, null);
        r.put("umobile", u.get("umobile"));
        r.put("uage", u.get("uage"));
        r.put("ujdou", u.get("ujdou"));
        r.put("ubalance", String.valueOf(days));
        r.put("umenu", days > 0 ? u.get("umenu") : "");
        r.put("ucode", u.get("ucode"));
        r.put("ciarid", s(u, "ciarid"));
        r.put("token", u.get("token"));
        return r;
    }

    private void addBeans(Map<String, Object> u, String rule, String title) {
        int num = n(((Map<String, Object>) seed.get("beans")).get(rule));
        u.put("ujdou", n(u.get("ujdou")) + num);
        beans.add(m("blid", id(), "uid", u.get("uid"), "bltitle", title, "blnum", num, "ujdou", u.get("ujdou"), "bltime", now()));
    }

    private void notify(String uid, String title, String content) {
        notices.add(m("sysid", n(id()), "uid", uid, "systitle", title, "syscontent", content, "systime", now()));
    }

    // ---------------------------------------------------------------- venues

    private String ptname(String ptid) {
        return s(find(list("categories"), "ptid", ptid), "ptname");
    }

    private Object[] service(String sid) {
        for (Map<String, Object> v : list("venues")) {
            Map<String, Object> sv = find((List<Map<String, Object>>) v.get("services"), "sid", sid);
            if (sv != null) return new Object[]{v, sv};
        }
        return null;
    }

    private List<Map<String, Object>> comments(String vid) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> c : comments) if (s(c, "vid").equals(vid)) r.add(c);
        return r;
    }

    private Map<String, Object> venueView(Map<String, Object> v, Map<String, Object> u) {
        String vid = s(v, "vid");
        List<Object> heading = new ArrayList<>(), service = new ArrayList<>();
        for (Object h : (List<Object>) v.get("heading")) heading.add("https://app.example" + h);
        for (Map<String, Object> sv : (List<Map<String, Object>>) v.get("services")) service.add(sv.get("sname"));
        List<Map<String, Object>> cs = comments(vid);
        double sum = 0;
        for (Map<String, Object> c : cs) sum += n(c.get("level"));
        return m("vid", vid, "vname", v.get("vname"), "ciarid", v.get("ciarid"), "ptid", v.get("ptid"),
                "ptname", ptname(s(v, "ptid")), "vaddress", v.get("vaddress"), "vphone", v.get("vphone"),
                "vlongitude", v.get("vlongitude"), "vlatitude", v.get("vlatitude"), "heading", heading,
                "service", service, "level", cs.isEmpty() ? "0" : String.format("%.1f", sum / cs.size()),
                "ccount", cs.size(), "fans", count("v ", " " + vid),
                "isfollow", u != null && follows.contains("v " + u.get("uid") + " " + vid));
    }

    private List<Map<String, Object>> venues(String ciarid, String ptid, Map<String, Object> u) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> v : list("venues"))
            if ((ciarid.isEmpty() || ciarid.equals(s(v, "ciarid"))) && (ptid.isEmpty() || ptid.equals("0") || ptid.equals(s(v, "ptid"))))
                r.add(venueView(v, u));
        return r;
    }

    private Map<String, Object> commentView(Map<String, Object> c, Map<String, Object> viewer) {
        return m("cid", c.get("cid"), "level", c.get("level"), "comment", c.get("comment"), "ctime", c.get("ctime"),
                "imgs", c.get("imgs"), "user", pub(find(users, "uid", s(c, "uid")), viewer));
    }

    private List<Map<String, Object>> cities() {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> c : list("cities")) r.add(m("ciarid", c.get("ciarid"), "ciarname", c.get("ciarname")));
        return r;
    }

    // ---------------------------------------------------------------- posts

    private Map<String, Object> postView(Map<String, Object> p, Map<String, Object> viewer) {
        List<Map<String, Object>> img = new ArrayList<>();
        for (Object i : (List<Object>) p.get("imgs")) img.add(m("piimg", i));
        Set<String> nices = (Set<String>) p.get("nices");
        return m("pubid", p.get("pubid"), "pubcontent", p.get("pubcontent"), "pubtime", p.get("pubtime"),
                "nice", nices.size(), "isnice", viewer != null && nices.contains(s(viewer, "uid")),
                "mine", viewer != null && s(p, "uid").equals(s(viewer, "uid")),
                "user", pub(find(users, "uid", s(p, "uid")), viewer), "img", img, "imgs", img);
    }

    private List<Map<String, Object>> feed(Set<String> uids, Map<String, Object> viewer) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> p : posts) if (uids == null || uids.contains(s(p, "uid"))) r.add(postView(p, viewer));
        return rev(r);
    }

    private Map<String, Object> upload(String field, String pendKey, String kind, Map<String, byte[]> f) {
        Map<String, Object> u = user();
        if (u == null) return noLogin();
        byte[] img = f.get(field);
        if (img == null || img.length == 0) return err(5, "没有收到图片");
        List<String> pend = (List<String>) u.get(pendKey);
        if (p.containsKey("first")) pend.clear();   // 第一张图开始新的一组
        String path = store(kind, img);
        pend.add(path);
        return ok(path);
    }

    // ---------------------------------------------------------------- the endpoints

    synchronized Object call(String host, String path, Map<String, String> params, Map<String, byte[]> f) {
        p = params;
        web = host.startsWith("app.") || host.startsWith("server.") || path.endsWith("/get_venue_detail.json")
                || path.endsWith("/my_fans.json") || path.endsWith("/vipbuy_two.json");
        Map<String, Object> out = route(path, f);
        Map<String, Object> u = user();
        if (u != null) out.put("token", u.get("token"));   // the pages send it back with their own calls
        return out;
    }

    private Map<String, Object> route(String path, Map<String, byte[]> f) {
        Map<String, Object> u = user();
        String today = LocalDate.now().toString();
        switch (path) {
            // ---- login and profile
            case "/app/user/getcode.json": {
                String mobile = arg("umobile");
                if (!mobile.matches("1\\d{10}")) return err(3, "手机号码格式不正确");
                String code = String.format("%04d", rnd.nextInt(10000));
                codes.put(mobile, code);
                sent.put(mobile, code);
                codeTimes.put(mobile, System.currentTimeMillis());
                Main.log("SMS to " + mobile + ": 验证码 " + code);
                return ok(m());
            }
            case "/app/user/login.json": {
                String mobile = arg("umobile"), code = codes.get(mobile);
                if (code == null || !code.equals(arg("code")) || System.currentTimeMillis() - codeTimes.get(mobile) > 600000)
                    return err(4, "验证码错误");
                codes.remove(mobile);
                u = find(users, "umobile", mobile);
                if (u == null) {
                    u = register(mobile);
                    addBeans(u, "register", "注册奖励");
                    Map<String, Object> inviter = find(users, "uid", s(invites, mobile));
                    if (inviter != null) {
                        inviter.put("invited", n(inviter.get("invited")) + 1);
                        addBeans(inviter, "invite", "邀请好友 " + mobile.substring(0, 3) + "****" + mobile.substring(7));
                        inviter.put("invitejdou", n(inviter.get("invitejdou")) + n(((Map<String, Object>) seed.get("beans")).get("invite")));
                    }
                }
                tokens.remove(s(u, "token"));
                u.put("token", hex(16));
                tokens.put(s(u, "token"), u);
                if (!arg("ciarid").isEmpty()) u.put("ciarid", arg("ciarid"));
                return ok(me(u));
            }
            case "/app/user/gettoken.json": {
                String t = "g" + hex(16);
                guests.add(t);
                return ok(m("token", t));
            }
            case "/app/user/userinfo.json":
                if (u == null) return noLogin();
                if (!arg("ciarid").isEmpty()) u.put("ciarid", arg("ciarid"));
                return ok(me(u));
            case "/app/user/headimg2.json": {
                if (u == null) return noLogin();
                byte[] img = f.get("headeimg");
                if (img == null || img.length == 0) return err(5, "没有收到图片");
                u.put("uheadimg", "https://tll.example" + store("h", img));
                return ok(u.get("uheadimg"));
            }
            case "/app/user/edit_userinfo.json": {
                if (u == null) return noLogin();
                if (p.containsKey("usex") && !arg("usex").matches("男|女")) return err(5, "性别只能是男或女");
                if (p.containsKey("uage") && !arg("uage").matches("\\d{1,3}")) return err(5, "年龄必须是数字");
                if (p.containsKey("unickname") && arg("unickname").isEmpty()) return err(5, "昵称不能为空");
                boolean any = false;
                for (String k : new String[]{"unickname", "usay", "usex", "uage"}) {
                    if (p.containsKey(k)) {
                        u.put(k, arg(k));
                        any = true;
                    }
                }
                return any ? ok("修改成功") : err(5, "没有要修改的内容");
            }
            case "/app/user/city.json":
                return ok(cities());
            case "/app.php/area/citys":
                return ok(m("citys", cities()));
            case "/app.php/area/all": {
                List<Map<String, Object>> r = new ArrayList<>();
                for (Map<String, Object> a : list("provinces"))
                    r.add(m("arid", n(a.get("arid")), "arname", a.get("arname"), "arlevel", 1, "arparentid", 0, "arstate", 1));
                for (Map<String, Object> c : list("cities"))
                    r.add(m("arid", n(c.get("ciarid")), "arname", c.get("ciarname"), "arlevel", 2, "arparentid", n(c.get("parent")), "arstate", 1));
                return ok(r);
            }
            case "/app/version/android.json":
                return ok(seed.get("version"));
            case "/app/push/putdev.json":
                if (u == null) return noLogin();
                if (arg("bpchannelid").isEmpty()) return err(5, "缺少设备号");
                u.put("bptype", arg("bptype"));
                u.put("bpchannelid", arg("bpchannelid"));
                return ok("绑定成功");
            case "/app/user/feedback.json":
                if (u == null) return noLogin();
                if (arg("feedcontent").isEmpty()) return err(5, "请填写反馈内容");
                feedbacks.add(m("uid", u.get("uid"), "feedcontent", arg("feedcontent"), "fcontactway", arg("fcontactway"), "time", now()));
                Main.log("feedback from " + u.get("umobile") + ": " + arg("feedcontent"));
                return ok("感谢您的反馈！");
            // ---- beans, notices, invite
            case "/app/user/my_jdou.json": {
                if (u == null) return noLogin();
                List<Map<String, Object>> r = new ArrayList<>();
                for (Map<String, Object> b : beans) if (b.get("uid").equals(u.get("uid"))) r.add(b);
                int page = Math.max(1, n(arg("page")));
                r = rev(r).subList(Math.min(r.size(), (page - 1) * 20), Math.min(r.size(), page * 20));
                return ok(m("ujdou", u.get("ujdou"), "list", r));
            }
            case "/app/user/jdou_info.json": {
                if (u == null) return noLogin();
                Map<String, Object> b = find(beans, "blid", arg("blid"));
                if (b == null || !b.get("uid").equals(u.get("uid"))) return err(3, "记录不存在");
                return ok(b);
            }
            case "/app/user/system_prompt.json":
            case "/app/user/system_no_num.json": {
                if (u == null) return noLogin();
                List<Map<String, Object>> r = new ArrayList<>();
                int unread = 0, read = n(u.get("readsys"));
                for (Map<String, Object> s : notices) {
                    if (s(s, "uid").isEmpty() || s(s, "uid").equals(u.get("uid"))) {
                        r.add(s);
                        if (n(s.get("sysid")) > read) unread++;
                    }
                }
                if (path.endsWith("system_no_num.json")) return ok(unread);
                if (!r.isEmpty()) u.put("readsys", r.get(r.size() - 1).get("sysid"));
                return ok(rev(r));
            }
            case "/app/user/share.json": {
                if (u == null) return noLogin();
                Map<String, Object> t = (Map<String, Object>) seed.get("share");
                String link = "https://app.example/myapp/share/share_umobile.html?ucode=" + u.get("ucode");
                return ok(m("ucode", u.get("ucode"), "count", u.get("invited"), "jdou", u.get("invitejdou"),
                        "qq", s(t, "qq").replace("{link}", link), "weixin", s(t, "weixin").replace("{link}", link),
                        "umobile", u.get("umobile")));
            }
            case "/app/user/invite.json": {
                Map<String, Object> inviter = find(users, "ucode", arg("ucode"));
                if (inviter == null) return err(3, "邀请码无效");
                if (!arg("umobile").matches("1\\d{10}")) return err(3, "手机号码格式不正确");
                if (find(users, "umobile", arg("umobile")) != null) return err(3, "该手机号已注册");
                invites.put(arg("umobile"), s(inviter, "uid"));
                return ok("领取成功，下载应用后用这个手机号登录即可");
            }
            // ---- venues
            case "/app/bcode/randvenuename.json": {
                List<Map<String, Object>> vs = list("venues");
                return ok(vs.get(rnd.nextInt(vs.size())).get("vname"));
            }
            case "/app/bcode/getvenue.json": {
                List<Map<String, Object>> vs = venues("", "", u);
                vs.sort((a, b) -> n(b.get("fans")) + n(b.get("ccount")) - n(a.get("fans")) - n(a.get("ccount")));
                return ok(m("categories", list("categories"), "venues", vs.subList(0, Math.min(6, vs.size()))));
            }
            case "/app/venue/start_tll.json":
                return ok(m("categories", list("categories"), "ptid", arg("ptid"), "venues", venues(arg("ciarid"), arg("ptid"), u)));
            case "/app/venue/venue_addr_info.json": {
                List<Map<String, Object>> r = new ArrayList<>();
                for (Map<String, Object> v : venues(arg("ciarid"), arg("ptid"), u))
                    r.add(m("vid", v.get("vid"), "vname", v.get("vname"), "vlongitude", v.get("vlongitude"),
                            "vlatitude", v.get("vlatitude"), "service", v.get("service")));
                return ok(r);
            }
            case "/app/venue/search_info.json": {
                String k = arg("kword");
                List<Map<String, Object>> r = new ArrayList<>();
                for (Map<String, Object> v : venues("", "", null))
                    if (!k.isEmpty() && (s(v, "vname") + s(v, "vaddress") + s(v, "ptname") + s(v, "service")).contains(k)) r.add(v);
                return ok(r);
            }
            case "/app/venue/get_venue_detail.json": {
                Map<String, Object> v = find(list("venues"), "vid", arg("vid"));
                if (v == null) return err(3, "场馆不存在");
                Map<String, Object> info = venueView(v, u);
                info.put("vpresent", v.get("vpresent"));
                List<Map<String, Object>> cs = new ArrayList<>();
                for (Map<String, Object> c : rev(comments(arg("vid")))) if (cs.size() < 3) cs.add(commentView(c, u));
                return ok(m("info", info, "services", v.get("services"), "comments", cs, "login", u != null,
                        "vip", u != null && vipDays(u, s(v, "ciarid")) > 0));
            }
            case "/app/venue/get_service_detail.json": {
                Object[] vs = service(arg("sid"));
                if (vs == null) return err(3, "项目不存在");
                Map<String, Object> v = (Map<String, Object>) vs[0], sv = (Map<String, Object>) vs[1];
                List<String> days = new ArrayList<>();
                for (int i = 0; i < 7; i++) days.add(LocalDate.now().plusDays(i).toString());
                return ok(m("sid", sv.get("sid"), "sname", sv.get("sname"), "vid", v.get("vid"), "venuename", v.get("vname"),
                        "disc", sv.get("sdesc"), "img", Collections.singletonList(sv.get("simg")), "stime", sv.get("stime"),
                        "etime", sv.get("etime"), "vaddress", v.get("vaddress"), "vphone", v.get("vphone"), "days", days,
                        "login", u != null, "vip", u != null && vipDays(u, s(v, "ciarid")) > 0));
            }
            case "/app/venue/follow_venue.json":
            case "/app/user/not_supplier.json":
                if (u == null) return noLogin();
                if (find(list("venues"), "vid", arg("vid")) == null) return err(3, "场馆不存在");
                if (path.endsWith("not_supplier.json")) follows.remove("v " + u.get("uid") + " " + arg("vid"));
                else follows.add("v " + u.get("uid") + " " + arg("vid"));
                return ok("ok");
            case "/app/user/my_supplier.json": {
                if (u == null) return noLogin();
                List<Map<String, Object>> r = new ArrayList<>();
                for (Map<String, Object> v : list("venues"))
                    if (follows.contains("v " + u.get("uid") + " " + v.get("vid"))) r.add(venueView(v, u));
                return ok(r);
            }
            // ---- orders, check-in, reviews
            case "/app/venue/reserver_add.json": {
                if (u == null) return noLogin();
                Object[] vs = service(arg("sid"));
                if (vs == null) return err(3, "项目不存在");
                Map<String, Object> v = (Map<String, Object>) vs[0], sv = (Map<String, Object>) vs[1];
                if (vipDays(u, s(v, "ciarid")) <= 0) return err(6, "请先开通本城市的会员");
                String day = arg("day").isEmpty() ? today : arg("day");
                if (day.compareTo(today) < 0 || day.compareTo(LocalDate.now().plusDays(6).toString()) > 0 || !day.matches("\\d{4}-\\d\\d-\\d\\d"))
                    return err(3, "预约日期不正确");
                for (Map<String, Object> o : orders)
                    if (o.get("uid").equals(u.get("uid")) && o.get("sid").equals(sv.get("sid")) && o.get("day").equals(day) && n(o.get("restate")) == 0)
                        return err(3, "这个项目当天已经预约过了");
                Map<String, Object> o = m("reid", id(), "recode", String.format("%06d", rnd.nextInt(1000000)), "uid", u.get("uid"),
                        "vid", v.get("vid"), "vname", v.get("vname"), "sid", sv.get("sid"), "reservename", sv.get("sname"),
                        "renames", arg("rename").isEmpty() ? u.get("unickname") : arg("rename"), "day", day,
                        "restartime", day + " " + sv.get("stime"), "reendtime", day + " " + sv.get("etime"), "restate", 0, "retime", now());
                orders.add(o);
                notify(s(u, "uid"), "预约成功", v.get("vname") + " " + sv.get("sname") + " " + day + "，预约码 " + o.get("recode"));
                return ok(o);
            }
            case "/app/user/reserve_list.json": {
                if (u == null) return noLogin();
                List<Map<String, Object>> r = new ArrayList<>();
                for (Map<String, Object> o : orders) if (o.get("uid").equals(u.get("uid"))) r.add(o);
                return ok(rev(r));
            }
            case "/app/bcode/check_bcode.json": {
                if (u == null) return noLogin();
                Map<String, Object> here = null, hit = null;
                boolean any = false;
                for (Map<String, Object> o : orders) {
                    if (!o.get("uid").equals(u.get("uid"))) continue;
                    any = true;
                    if (!s(o, "vid").equals(arg("vid"))) continue;
                    here = o;
                    if (o.get("day").equals(today) && n(o.get("restate")) == 0) hit = o;
                }
                if (!any) return err(1022, "扫码验证失败，没有找到预约");
                if (here == null) return err(1016, "不是本乐园的预约");
                if (hit == null) return err(1007, "请检查预约是否在今天");
                Map<String, Object> sv = (Map<String, Object>) service(s(hit, "sid"))[1];
                String t = LocalTime.now().toString().substring(0, 5);
                if (t.compareTo(s(sv, "stime")) < 0 || t.compareTo(s(sv, "etime")) > 0) return err(1052, "没有在项目玩耍时间内");
                if (System.currentTimeMillis() - (Long) u.get("lastcheck") < 3 * HOUR)
                    return err(1025, "验证失败，宝宝需要完整体验一个项目，请在上一个项目三小时后再进行本次扫码.");
                hit.put("restate", 1);
                hit.put("checktime", now());
                u.put("lastcheck", System.currentTimeMillis());
                addBeans(u, "checkin", "签到 " + hit.get("vname"));
                return ok(m("recode", hit.get("recode"), "reservename", hit.get("reservename"), "renames", hit.get("renames"),
                        "restartime", hit.get("restartime"), "reendtime", hit.get("reendtime")));
            }
            case "/app/user/img_comment.json":
                return upload("img_comment", "pendcom", "c", f);
            case "/app/user/say_supplier.json": {
                if (u == null) return noLogin();
                Map<String, Object> o = find(orders, "reid", arg("reid"));
                if (o == null || !o.get("uid").equals(u.get("uid")) || !s(o, "vid").equals(arg("vid"))) return err(3, "预约不存在");
                if (n(o.get("restate")) == 0) return err(3, "签到以后才能点评");
                if (n(o.get("restate")) == 2) return err(3, "已经点评过了");
                int level = n(arg("level"));
                if (level < 1 || level > 5) return err(3, "请选择评分");
                List<String> imgs = (List<String>) u.get("pendcom");
                if (arg("comment").isEmpty() && imgs.isEmpty()) return err(3, "请填写点评内容");
                comments.add(m("cid", id(), "vid", o.get("vid"), "uid", u.get("uid"), "reid", o.get("reid"), "level", level,
                        "comment", arg("comment"), "imgs", new ArrayList<>(imgs), "ctime", now()));
                imgs.clear();
                o.put("restate", 2);
                addBeans(u, "comment", "点评 " + o.get("vname"));
                return ok(s(o, "vid"));
            }
            case "/app/home/getcommentlist.json": {
                Map<String, Object> v = find(list("venues"), "vid", arg("sid"));
                if (v == null) return err(3, "场馆不存在");
                List<Map<String, Object>> r = new ArrayList<>();
                for (Map<String, Object> c : rev(comments(arg("sid")))) r.add(commentView(c, u));
                return ok(m("venue", venueView(v, u), "list", r));
            }
            // ---- posts and follows
            case "/app/babylove/img_publish.json":
                return upload("img_publish", "pendpub", "p", f);
            case "/app/babylove/show_publish.json": {
                if (u == null) return noLogin();
                List<String> imgs = (List<String>) u.get("pendpub");
                if (arg("pubcontent").isEmpty() && imgs.isEmpty()) return err(3, "内容不能为空");
                Map<String, Object> post = m("pubid", id(), "uid", u.get("uid"), "pubcontent", arg("pubcontent"),
                        "imgs", new ArrayList<>(imgs), "pubtime", now(), "nices", new HashSet<String>());
                posts.add(post);
                imgs.clear();
                addBeans(u, "publish", "发布动态");
                return ok(s(post, "pubid"));
            }
            case "/app/babylove/publish_near.json":
                return ok(feed(null, u));
            case "/app/babylove/publish_attention.json": {
                if (u == null) return noLogin();
                Set<String> uids = new HashSet<>();
                for (String s : follows) if (s.startsWith("u " + u.get("uid") + " ")) uids.add(s.split(" ")[2]);
                if (uids.isEmpty()) return err(34, "还没有关注任何人");
                return ok(feed(uids, u));
            }
            case "/app/user/user_publish.json":
            case "/app/user/my_fans.json": {
                Map<String, Object> who = p.containsKey("uid") ? find(users, "uid", arg("uid")) : u;
                if (who == null) return p.containsKey("uid") ? err(3, "用户不存在") : noLogin();
                List<Map<String, Object>> r = new ArrayList<>();
                if (path.endsWith("my_fans.json")) {
                    for (Map<String, Object> x : users) if (follows.contains("u " + x.get("uid") + " " + who.get("uid"))) r.add(pub(x, u));
                    return ok(m("user", pub(who, u), "list", r));
                }
                return ok(m("user", pub(who, u), "publish", feed(Collections.singleton(s(who, "uid")), u)));
            }
            case "/app/user/my_attention.json": {
                if (u == null) return noLogin();
                List<Map<String, Object>> r = new ArrayList<>();
                for (Map<String, Object> x : users) if (follows.contains("u " + u.get("uid") + " " + x.get("uid"))) r.add(pub(x, u));
                return ok(r);
            }
            case "/app/user/attention_user.json":
            case "/app/user/not_attention.json":
                if (u == null) return noLogin();
                if (find(users, "uid", arg("uid")) == null) return err(3, "用户不存在");
                if (arg("uid").equals(u.get("uid"))) return err(3, "不能关注自己");
                if (path.endsWith("not_attention.json")) follows.remove("u " + u.get("uid") + " " + arg("uid"));
                else follows.add("u " + u.get("uid") + " " + arg("uid"));
                return ok("ok");
            case "/app/babylove/pub_info.json":
            case "/app/babylove/nice_publish.json":
            case "/app/babylove/deleate_publish.json":
            case "/app/babylove/report_publish.json": {
                if (u == null) return noLogin();
                Map<String, Object> post = find(posts, "pubid", arg("pubid"));
                if (post == null) return err(3, "动态不存在或已删除");
                if (path.endsWith("nice_publish.json")) {
                    ((Set<String>) post.get("nices")).add(s(u, "uid"));
                    return ok(((Set<String>) post.get("nices")).size());
                }
                if (path.endsWith("deleate_publish.json")) {
                    if (!post.get("uid").equals(u.get("uid"))) return err(3, "只能删除自己的动态");
                    posts.remove(post);
                    return ok("已删除");
                }
                if (path.endsWith("report_publish.json")) {
                    if (arg("rreason").isEmpty()) return err(5, "请填写举报原因");
                    reports.add(m("pubid", post.get("pubid"), "uid", u.get("uid"), "rreason", arg("rreason"), "time", now()));
                    Main.log("report on post " + post.get("pubid") + ": " + arg("rreason"));
                    return ok("举报成功");
                }
                return ok(m("pub", postView(post, u), "imgs", post.get("imgs")));
            }
            // ---- VIP and payment
            case "/app/user/vipbuy_two.json": {
                if (u == null) return noLogin();
                List<Map<String, Object>> cards = new ArrayList<>(), all = list("vip_cards");
                String city = find(all, "ciarid", arg("ciarid")) != null ? arg("ciarid") : s(all.get(0), "ciarid");
                Set<String> sold = new HashSet<>();
                for (Map<String, Object> c : all) {
                    sold.add(s(c, "ciarid"));
                    if (s(c, "ciarid").equals(city)) cards.add(c);
                }
                List<Map<String, Object>> cityNow = new ArrayList<>();
                for (Map<String, Object> c : cities()) if (sold.contains(s(c, "ciarid"))) cityNow.add(c);
                return ok(m("vip_card", cards, "city_now", cityNow));
            }
            case "/app/pay/pay_ask.json": {
                if (u == null) return noLogin();
                Map<String, Object> card = find(list("vip_cards"), "vcid", arg("vcid"));
                if (card == null) return err(3, "套餐不存在");
                String bid = id();
                Map<String, Object> b = m("bid", bid, "bsn", "TLL" + LocalDate.now().toString().replace("-", "") + bid,
                        "bwill", new BigDecimal(s(card, "vcprice")).movePointRight(2).intValue() + "", "uid", u.get("uid"),
                        "vcid", card.get("vcid"), "paid", false, "done", false);
                bills.add(b);
                return ok(m("bid", bid, "bsn", b.get("bsn"), "bwill", b.get("bwill")));
            }
            case "/app/pay/pay_ok.json": {
                if (u == null) return noLogin();
                Map<String, Object> b = find(bills, "bid", arg("bid"));
                if (b == null || !b.get("uid").equals(u.get("uid"))) return err(3, "订单不存在");
                if (!(Boolean) b.get("paid")) return err(3, "没有查到这笔订单的付款");
                if (!(Boolean) b.get("done")) {
                    Map<String, Object> card = find(list("vip_cards"), "vcid", s(b, "vcid"));
                    Map<String, Long> vips = (Map<String, Long>) u.get("vips");
                    String city = s(card, "ciarid");
                    long from = Math.max(System.currentTimeMillis(), vips.getOrDefault(city, 0L));
                    vips.put(city, from + n(card.get("vctotal_time")) * DAY);
                    u.put("umenu", card.get("vcname"));
                    b.put("done", true);
                    notify(s(u, "uid"), "会员开通成功", card.get("vcname") + " 已生效，有效期 " + card.get("vctotal_time") + " 天");
                }
                return ok("支付成功");
            }
            default:
                return err(404, "接口不存在");
        }
    }
}

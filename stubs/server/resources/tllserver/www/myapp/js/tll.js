/* Stand-in server pages: shared helpers. Each page defines the functions the app calls into it
   (javascript:fn(data)) and renders the data as links to the paths the app turns into screens. */
document.write('<style>body{font-family:sans-serif;margin:8px}img{max-width:30%;max-height:120px;margin:2px}' +
    '.item{border-bottom:1px solid #ddd;padding:6px 0}.msg{color:#888}</style>');
var T = {tk: ''};
// defines the functions under a dotted name, e.g. ns('Userwap.system.V', {create: ...})
function ns(name, fns) {
    var o = window, p = name.split('.');
    for (var i = 0; i < p.length; i++) o = o[p[i]] = o[p[i]] || {};
    for (var k in fns) o[k] = fns[k];
}
function h(s) {
    return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}
function a(u, t) { return '<a href="' + h(u) + '">' + h(t) + '</a>'; }
function img(src) { return src ? '<img src="' + h(src) + '">' : ''; }
function imgs(l) { var s = ''; for (var i = 0; l && i < l.length; i++) s += img(l[i].piimg || l[i]); return s; }
function put(id, s) { document.getElementById(id).innerHTML = s; }
function list(l, f) { var s = ''; for (var i = 0; l && i < l.length; i++) s += f(l[i]); return s || '<p class="msg">暂无内容</p>'; }
// {statu,result}: the result, or null after showing the message
function res(d, id) {
    if (d.token) T.tk = d.token;
    if (d.statu == 0) return d.result;
    put(id || 'main', '<p class="msg">' + h(d.result) + '</p>');
    return null;
}
// a call the page makes itself, loaded as an image so that the app sees its URL; then go to next
function act(el, u, next) {
    var i = new Image();
    i.onload = i.onerror = function () { if (next) location.href = next; else el.innerHTML = '✓ ' + el.innerHTML; };
    i.src = u + (u.indexOf('?') < 0 ? '?' : '&') + 'token=' + T.tk + '&t=' + new Date().getTime();
}
function btn(u, t, next) { return '<button onclick="act(this,\'' + h(u) + '\',\'' + h(next || '') + '\')">' + h(t) + '</button>'; }
function marker(v) { return 'http://api.map.baidu.com/marker?location=' + v.vlatitude + ',' + v.vlongitude + '&output=html'; }
function cats(l) { return '<p>' + list(l, function (c) { return a('/myapp/index/start.html?pid=' + c.ptid, c.ptname) + ' '; }) + '</p>'; }
function venue(v) {
    return '<div class="item" data-lng="' + v.vlongitude + '" data-lat="' + v.vlatitude + '">' + img(v.heading[0]) +
        a('/myapp/venuewap/venue_detail.html?vid=' + v.vid, v.vname) + ' <small>' + h(v.ptname) + ' ★' + v.level +
        '</small><br>' + h(v.vaddress) + ' <span class="dist"></span><br>' + a('tel:' + v.vphone, '电话') + ' ' +
        a(marker(v), '导航') + '</div>';
}
// distance(lng,lat): the distance of every item with coordinates
function dist(lng, lat) {
    var l = document.querySelectorAll('[data-lat]'), r = Math.PI / 180;
    for (var i = 0; i < l.length; i++) {
        var la = l[i].getAttribute('data-lat') * r, lo = l[i].getAttribute('data-lng') * r, la0 = lat * r;
        var d = 6371 * Math.acos(Math.min(1, Math.sin(la0) * Math.sin(la) + Math.cos(la0) * Math.cos(la) * Math.cos(lo - lng * r)));
        var e = l[i].querySelector('.dist');
        if (e) e.innerHTML = d < 1 ? '&lt; 1km' : d.toFixed(1) + 'km';
    }
}
function user(u) { return img(u.uheadimg) + a('/myapp/userwap/my_publishi.html?uid=' + u.uid, u.unickname); }
// the page's own calls need the user's token, which comes with the data
function follow(u) {
    return u.isme || !T.tk ? '' : u.isfollow ? btn('/app/user/not_attention.json?uid=' + u.uid, '取消关注')
        : btn('/app/user/attention_user.json?uid=' + u.uid, '关注');
}
// the 分享 link only where the screen takes fenxiang.html (关注, the user centre, post detail): noShare on 发现
function post(p, noShare) {
    return '<div class="item">' + user(p.user) + ' <small>' + h(p.pubtime) + '</small><p>' + h(p.pubcontent) + '</p>' +
        imgs(p.imgs) + '<br>' + a('/myapp/babywap/baby_pubinfo.html?pubid=' + p.pubid, '详情') + ' ' +
        (T.tk ? btn('/app/babylove/nice_publish.json?pubid=' + p.pubid, '赞 ' + p.nice) : '赞 ' + p.nice) + ' ' +
        (noShare ? '' : a('/myapp/userwap/fenxiang.html?pubid=' + p.pubid, '分享') + ' ') +
        a('/myapp/babywap/report.html?pubid=' + p.pubid, '举报') + '</div>';
}
function comment(c) {
    return '<div class="item">' + user(c.user) + ' ★' + c.level + ' <small>' + h(c.ctime) + '</small><p>' +
        h(c.comment) + '</p>' + imgs(c.imgs) + '</div>';
}

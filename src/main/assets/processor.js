javascript:(function () {
    /* Loaded by PageView as one javascript: URL; _INTERFACE_NAME_ and _DEBUG_ are replaced before. */
    var bridge = window._INTERFACE_NAME_;
    var debug = _DEBUG_;
    if (!bridge) return;
    function log(text) {
        if (debug) bridge.log(text);
    }
    var frames = document.getElementsByTagName('iframe');
    for (var i = 0; i < frames.length; i++) {
        var src = frames[i].src;
        if (src) {
            log('iframe: ' + src);
            bridge.processIFrame(bridge.fixIFrameUrl(src));
        }
    }
    var videos = document.getElementsByTagName('video');
    for (var v = 0; v < videos.length; v++) {
        var video = videos[v];
        var urls = [];
        if (video.src) urls.push(video.src);
        var sources = video.getElementsByTagName('source');
        for (var s = 0; s < sources.length; s++) {
            if (sources[s].src && urls.indexOf(sources[s].src) < 0) urls.push(sources[s].src);
        }
        if (urls.length > 0) {
            log('video: ' + urls.join('|'));
            bridge.processVideoUrls(urls.join('|'), video.title || document.title, location.hostname);
        }
    }
    /* PageView runs this script again after each upload: a page uploads again only once it changed. */
    var html = document.documentElement.outerHTML;
    if (window.__uploadedPage !== html) {
        window.__uploadedPage = html;
        bridge.uploadPageContent(location.href, html);
    }
})();

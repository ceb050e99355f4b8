// Lyric lines and their [mm:ss.xx] time stamps, shared by index.html and player.html.
// The app joins the lines it passes by "!XD!" (the editor's textarea by newlines); a line may
// carry several stamps ("[00:10.00][00:40.00]chorus"), a line without one is plain text.

var STAMP = /^\s*\[(\d+):(\d+(?:\.\d+)?)\]/;

// "[00:01.00]a!XD!b" -> [{times: [1], text: "a"}, {times: [], text: "b"}]
function parseLyrics(text) {
    if (!text) return [];
    return text.split(/!XD!|\n/).map(function (line) {
        var times = [], m;
        while ((m = STAMP.exec(line))) {
            times.push(parseInt(m[1], 10) * 60 + parseFloat(m[2]));
            line = line.slice(m[0].length);
        }
        return {times: times, text: line};
    });
}

// 61.5 -> "01:01.50"
function formatTime(seconds) {
    var cs = Math.round(seconds * 100);
    function two(n) { return (n < 10 ? '0' : '') + n; }
    return two(Math.floor(cs / 6000)) + ':' + two(Math.floor(cs / 100) % 60) + '.' + two(cs % 100);
}

function formatLine(line) {
    return line.times.map(function (t) { return '[' + formatTime(t) + ']'; }).join('') + line.text;
}

// One line per lyric line, real newlines: the text the app writes into the song's tag.
function formatLyrics(lines) {
    return lines.map(formatLine).join('\n');
}

// Calls the app's bridge HTMLOUT; in a plain browser there is none and nothing happens.
function callApp(name, arg) {
    if (!window.HTMLOUT) return '';
    return arguments.length > 1 ? window.HTMLOUT[name](arg) : window.HTMLOUT[name]();
}

// Loads the song into the page's <audio>; tells the app once it can play.
function loadAudio(audio, url, onReady) {
    audio.oncanplay = function () {
        audio.oncanplay = null;
        callApp('waveReady');
        if (onReady) onReady();
    };
    audio.onerror = function () {
        callApp('notify', 'The song could not be loaded');
    };
    audio.src = url;
}

// The SDK pages (a seajs module): the bridge to native code (KLPlugin), what native code calls on
// the page (gc), and the page itself: its route and settings from the "#!" fragment.
define(function (require, exports) {
	// A request: KLPluginBridge.request(id, name, JSON array of text arguments); native code
	// answers with KLPlugin.succCallback[id](...) or KLPlugin.errorCallback[id](...).
	var KLPlugin = window.KLPlugin = {
		succCallback: {},
		errorCallback: {},
		lastId: 0,
		call: function (name, args, succ, error) {
			var id = ++KLPlugin.lastId;
			KLPlugin.succCallback[id] = succ || function () {};
			KLPlugin.errorCallback[id] = error || function () {};
			window.KLPluginBridge.request(id, name, JSON.stringify(args || []));
			return id;
		}
	};

	function log(text) {
		var line = document.createElement('p');
		line.textContent = text;
		document.getElementById('log').appendChild(line);
	}

	// What native code calls; getPicture names the picture callbacks (here onPicture, onNoPicture).
	window.gc = {
		historyBack: function () { KLPlugin.call('historyBack'); },
		editBtnCallback: function (index) { log('edit button ' + index); },
		pullToRefresh: function () { exports.show(); KLPlugin.call('closeRefresh'); },
		reverseReplies: function (order) { log('replies order ' + order); },
		getTelNum: function (number) { log('phone ' + number); },
		checkRegister: function (code) { log('code ' + code); },
		msgCallback: function (reply) { log(JSON.stringify(reply)); },
		onPicture: function (path) { log('picture ' + path); },
		onNoPicture: function () { log('no picture'); }
	};

	// "#!a=1&b=2" as {a: "1", b: "2"}
	exports.params = function () {
		var params = {};
		var pairs = location.hash.replace(/^#!?/, '').split('&');
		for (var i = 0; i < pairs.length; i++) {
			var at = pairs[i].indexOf('=');
			if (at > 0) {
				params[pairs[i].substring(0, at)] = pairs[i].substring(at + 1);
			}
		}
		return params;
	};

	exports.show = function () {
		var params = exports.params();
		var list = document.getElementById('params');
		document.getElementById('page').textContent = params.page;
		list.innerHTML = '';
		for (var key in params) {
			var item = document.createElement('li');
			item.textContent = key + ' = ' + params[key];
			list.appendChild(item);
		}
		KLPlugin.call('redirectPage', [params.page]);
		KLPlugin.call('loadPageReady');
	};

	exports.redirect = function (page) {
		location.hash = location.hash.replace(/([!&]page=)[^&]*/, '$1' + page);
		exports.show();
	};
});

// A module loader in the form of seajs: seajs.use(file, callback) loads the file once and hands
// what its define(function (require, exports, module) {...}) exports to the callback.
var seajs = {
	modules: {},
	waiting: {},
	use: function (id, callback) {
		if (seajs.modules[id]) {
			callback(seajs.modules[id]);
			return;
		}
		if (seajs.waiting[id]) {
			seajs.waiting[id].push(callback);
			return;
		}
		seajs.waiting[id] = [callback];
		var script = document.createElement('script');
		script.src = id;
		script.onload = function () {
			var callbacks = seajs.waiting[id];
			seajs.modules[id] = seajs.defined;
			delete seajs.waiting[id];
			for (var i = 0; i < callbacks.length; i++) {
				callbacks[i](seajs.defined);
			}
		};
		document.head.appendChild(script);
	}
};

function define(factory) {
	var module = { exports: {} };
	factory(null, module.exports, module);
	seajs.defined = module.exports;
}

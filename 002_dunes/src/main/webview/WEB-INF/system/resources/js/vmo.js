// The script of the web view components: shows a webform (system/vmo/partials/webform.html) in a
// page, sends its form, and shows the run it started (system/vmo/partials/workflow_display.html).
var vmo = {
    request: function (method, url, body, done) {
        var xhr = new XMLHttpRequest();
        xhr.open(method, url, true);
        if (body != null) {
            xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
        }
        xhr.onload = function () { done(xhr.responseText); };
        xhr.send(body);
    },
    // Shows the answer of a webform command in the pane: the form again, or the run it started.
    show: function (pane, url, text) {
        var started = /^\s*OK:id=(\S+)/.exec(text);
        if (started) {
            var display = url.substring(0, url.indexOf('/system/vmo/partials/'))
                    + '/system/vmo/partials/workflow_display.html?itemId=' + started[1];
            vmo.request('GET', display, null, function (run) { pane.innerHTML = run; });
            return;
        }
        pane.innerHTML = text;
        var form = pane.getElementsByTagName('form')[0];
        if (form) {
            form.send = function (action) {
                vmo.request('POST', action, new URLSearchParams(new FormData(form)).toString(),
                        function (answer) { vmo.show(pane, url, answer); });
                return false;
            };
            form.onsubmit = function () { return form.send(form.action); };
        }
    },
    displayWebform: function (paneId, url) {
        var pane = document.getElementById(paneId);
        vmo.request('GET', url, null, function (text) { vmo.show(pane, url, text); });
        return false;
    },
    displayWebformDialog: function (url, options) {
        var pane = document.createElement('div');
        pane.className = 'vmo_dialog';
        document.body.appendChild(pane);
        vmo.request('GET', url, null, function (text) { vmo.show(pane, url, text); });
        return false;
    },
    autostartWorkflow: function (url) {
        vmo.request('GET', url, null, function (text) { alert(text); });
        return false;
    },
    open_chooser: function (url, hiddenFieldId, pluginExists) {
        window.open(url, 'chooser', 'width=640,height=480,resizable=yes,scrollbars=yes');
        return false;
    },
    clearField: function (fieldId, hiddenFieldId) {
        document.getElementById(fieldId).value = '';
        document.getElementById(hiddenFieldId).value = '';
        return false;
    },
    // Sends the values of the field's webform with the command updateStep: the webform comes back
    // with the fields that depend on the value.
    updateStepFromParam: function (fieldId) {
        var form = document.getElementById(fieldId).form;
        return form && form.send ? form.send(form.action.replace('cmd=submit', 'cmd=updateStep')) : false;
    }
};

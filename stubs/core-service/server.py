#!/usr/bin/env python3
"""Stand-in for the account and device service ("core service") the app signs in with.

The real service is the maker's sign-in and device service, so this plain stand-in lets the app
run here. It speaks the protocol of the app's client library
(com.velnedor.coreservice_new.teammodellibrary): JSON POSTs under its own URL, replies
{"result": {...}} (plus a top-level "deviceToken" when it issued a new one for the device), or
{"error": {"code", "message"}} with HTTP 400/404, or 401 for a rejected account token.
Headers: X-Device-Id, X-Device-Token, Authorization (account token or ticket).

API (under http://127.0.0.1:PORT, the "API URL"):
  POST /device/regist             {"deviceId",...} -> device token, API/account/sokrates URLs,
                                  IES station URLs (--ies-url, --ies-url-tw|cn|en), station list,
                                  MQTT brokers
  POST /account/student/login     {"loginId","password"=hex SHA-256(hex SHA-256(pwd))} -> account
  POST /account/idbound           {"provider","clientId","idToken","secretKey","mode","extraInfo"}
  POST /account/userinfo/read     (Authorization) -> account with a fresh idToken
  POST /account/quicklogin/ticket (Authorization) -> {"ticket"}
  POST /message/group/join        {"groupNum"} -> MQTT broker and topics, blob endpoint and SAS
  GET  /account/ticket/verify?ticket=T  for other stand-ins (the IES one): -> {"id","loginId",...}
  GET  /sns/oauth2/access_token?code=C, /sns/userinfo?access_token=T  WeChat's sign-in API for its
                                  test users ("wechatUsers" of accounts.json; the app's setting
                                  wechat.api.url points here)
  GET  /vNN.0/dialog/oauth, /vNN.0/me  Facebook's login dialog and Graph "me" (the test host sends
                                  the SDK's calls to m.facebook.com and graph.facebook.com here):
                                  the dialog signs in the test user the browser names (fb_user=
                                  "ID NAME"; empty = the user cancels) and redirects to the app
                                  with a token; "me" answers the id and name for that token. Other
                                  Graph paths answer a Graph error (the SDK keeps its defaults).
Account pages (under http://127.0.0.1:PORT/web, the "account URL"), opened by the app's
TeamModelAccountActivity; each ends by loading the aclassonemobile:// callback it was given:
  /web?ticket=T  /web/login  /web/regist  /web/forgetpassword  /web/bind?pending=P

Accounts: accounts.json beside this file, merged with the students of ../ies-server/data.json.
Everything created while running (devices, tokens, new accounts, bindings) lives in memory.

Start: python3 stubs/core-service/server.py --port 8082 --ies-url http://127.0.0.1:8081
(binds 127.0.0.1; --port 0 picks a free port; prints "listening on http://127.0.0.1:PORT").
Python 3 standard library only.
"""

import argparse
import base64
import hashlib
import hmac
import html
import json
import os
import re
import secrets
import sys
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))

ID_TOKEN_TTL = 24 * 3600
TICKET_TTL = 10 * 60

# Azurite's well-known development account (public, documented by Azurite).
AZURITE_ACCOUNT = "devstoreaccount1"
AZURITE_KEY = "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw=="


def sha256_hex(text):
    return hashlib.sha256(text.encode("utf-8")).hexdigest()


def account_sas(account, key, version="2019-02-02"):
    """Account SAS for the blob service (all resource types, read/write/list...)."""
    permissions, services, resource_types = "rwdlacup", "b", "sco"
    expiry, protocol = "2099-12-31T00:00:00Z", "https,http"
    string_to_sign = "\n".join([account, permissions, services, resource_types, "", expiry, "",
                                protocol, version, ""])
    signature = base64.b64encode(hmac.new(base64.b64decode(key), string_to_sign.encode("utf-8"),
                                          hashlib.sha256).digest()).decode("ascii")
    query = [("sv", version), ("ss", services), ("srt", resource_types), ("sp", permissions),
             ("se", expiry), ("spr", protocol), ("sig", signature)]
    return "?" + urllib.parse.urlencode(query)


class Store:
    """Accounts, devices and tokens, guarded by one lock."""

    def __init__(self, accounts_file, ies_data_file):
        self.lock = threading.Lock()
        self.accounts = {}      # account id -> dict
        self.devices = {}       # device token -> device id (every issued token stays valid)
        self.tokens = {}        # token -> (account id, kind, expiry)
        self.pending_binds = {} # pending id -> {"provider","clientId","name"}
        self.facebook_tokens = {}  # Facebook access token -> {"id","name"}
        self._load(accounts_file, ies_data_file)

    def _load(self, accounts_file, ies_data_file):
        if ies_data_file and os.path.exists(ies_data_file):
            with open(ies_data_file, encoding="utf-8") as f:
                ies = json.load(f)
            for student in ies.get("students", []):
                login_id = student["login_id"]
                self.accounts["tm-" + login_id] = {
                    "id": "tm-" + login_id, "loginId": login_id,
                    "password": student.get("password", ""),
                    "name": student.get("real_name", login_id),
                    "nickname": student.get("real_name", login_id),
                    "email": student.get("email", ""), "profilePicture": "", "bound": []}
        with open(accounts_file, encoding="utf-8") as f:
            data = json.load(f)
        self.wechat_users = {u["code"]: u for u in data.get("wechatUsers", [])}
        for entry in data.get("accounts", []):
            account = self.find_by_login_id(entry.get("loginId", ""))
            if account is None:
                account_id = entry.get("id") or "tm-" + entry["loginId"]
                account = {"id": account_id, "loginId": entry["loginId"], "password": "",
                           "name": entry["loginId"], "nickname": "", "email": "",
                           "profilePicture": "", "bound": []}
                self.accounts[account_id] = account
            for key, value in entry.items():
                if key != "id":
                    account[key] = value
            account.setdefault("bound", [])

    # -- accounts -------------------------------------------------------------------------------

    def find_by_login_id(self, login_id):
        for account in self.accounts.values():
            if account["loginId"].lower() == (login_id or "").lower():
                return account
        return None

    def find_by_binding(self, provider, client_id):
        for account in self.accounts.values():
            for bound in account.get("bound", []):
                if bound.get("provider") == provider and bound.get("clientId") == client_id:
                    return account
        return None

    def bind(self, account, provider, client_id):
        for other in self.accounts.values():
            other["bound"] = [b for b in other.get("bound", [])
                              if not (b.get("provider") == provider and b.get("clientId") == client_id)]
        account["bound"].append({"provider": provider, "clientId": client_id})

    def create_account(self, login_id, password, name, email):
        account_id = "tm-" + login_id
        while account_id in self.accounts:
            account_id = "tm-" + login_id + "-" + secrets.token_hex(2)
        account = {"id": account_id, "loginId": login_id, "password": password, "name": name,
                   "nickname": name, "email": email, "profilePicture": "", "bound": []}
        self.accounts[account_id] = account
        return account

    # -- tokens ---------------------------------------------------------------------------------

    def issue(self, account, kind):
        prefix, ttl = ("id-", ID_TOKEN_TTL) if kind == "id" else ("tk-", TICKET_TTL)
        token = prefix + secrets.token_urlsafe(24)
        self.tokens[token] = (account["id"], kind, time.time() + ttl)
        return token

    def account_of(self, token):
        entry = self.tokens.get(token or "")
        if entry is None or entry[2] < time.time():
            return None
        return self.accounts.get(entry[0])

    def token_kind(self, token):
        entry = self.tokens.get(token or "")
        return entry[1] if entry else None

    def device_token(self, device_id):
        token = "dt-" + secrets.token_urlsafe(18)
        self.devices[token] = device_id or ""
        return token


class Handler(BaseHTTPRequestHandler):
    server_version = "CoreServiceStandIn/1.0"
    protocol_version = "HTTP/1.1"

    # -- plumbing -------------------------------------------------------------------------------

    @property
    def cfg(self):
        return self.server.cfg

    @property
    def store(self):
        return self.server.store

    def log_message(self, fmt, *args):
        if self.cfg.verbose:
            sys.stderr.write("core-service: " + (fmt % args) + "\n")

    def _send(self, status, body, content_type):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.send_header("Cache-Control", "no-cache")
        self.end_headers()
        self.wfile.write(data)

    def send_json(self, status, obj):
        self._send(status, json.dumps(obj), "application/json; charset=utf-8")

    def send_result(self, result, new_device_token=None):
        reply = {"result": result}
        if new_device_token:
            reply["deviceToken"] = new_device_token
        self.send_json(200, reply)

    def send_error_json(self, status, code, message):
        self.send_json(status, {"error": {"code": code, "message": message}})

    def send_html(self, status, title, body):
        page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                "<meta name=\"viewport\" content=\"width=device-width\">"
                "<title>%s</title></head><body><h1>%s</h1>%s</body></html>"
                % (html.escape(title), html.escape(title), body))
        self._send(status, page, "text/html; charset=utf-8")

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length).decode("utf-8") if length else ""

    def read_json(self):
        text = self.read_body()
        try:
            value = json.loads(text) if text else {}
        except ValueError:
            return None
        return value if isinstance(value, dict) else None

    def checked_device_token(self):
        """A fresh device token when the request's one is missing or unknown, else None."""
        device_id = self.headers.get("X-Device-Id", "")
        token = self.headers.get("X-Device-Token", "")
        if token and token in self.store.devices:
            return None
        return self.store.device_token(device_id)

    # -- routing --------------------------------------------------------------------------------

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        query = urllib.parse.parse_qs(url.query)
        with self.store.lock:
            if url.path == "/account/ticket/verify":
                return self.api_verify_ticket(query)
            if url.path == "/sns/oauth2/access_token":
                return self.wechat_token(query)
            if url.path == "/sns/userinfo":
                return self.wechat_userinfo(query)
            if re.match(r"/v\d+\.\d+/dialog/oauth$", url.path):
                return self.facebook_dialog(query)
            if re.match(r"(/v\d+\.\d+)?/me$", url.path):
                return self.facebook_me(query)
            if re.match(r"/v\d+\.\d+/", url.path):
                return self.facebook_unsupported(url.path)
            if url.path in ("/web", "/web/"):
                return self.page_account(query)
            if url.path == "/web/login":
                return self.page_login(query, None)
            if url.path == "/web/regist":
                return self.page_regist(query, None)
            if url.path == "/web/forgetpassword":
                return self.page_forget(query, None)
            if url.path == "/web/bind":
                return self.page_bind(query, None)
            if url.path == "/":
                return self.send_json(200, {"service": "core-service stand-in",
                                            "api": self.cfg.public_url,
                                            "account": self.cfg.public_url + "/web"})
        self.send_error_json(404, "not_found", "no such path: " + url.path)

    def do_POST(self):
        url = urllib.parse.urlsplit(self.path)
        if url.path.startswith("/web"):
            form = urllib.parse.parse_qs(self.read_body(), keep_blank_values=True)
            query = urllib.parse.parse_qs(url.query)
            for key, value in query.items():
                form.setdefault(key, value)
            with self.store.lock:
                if url.path == "/web/login":
                    return self.page_login(form, form)
                if url.path == "/web/regist":
                    return self.page_regist(form, form)
                if url.path == "/web/forgetpassword":
                    return self.page_forget(form, form)
                if url.path == "/web/bind":
                    return self.page_bind(form, form)
            return self.send_html(404, "Not found", "")
        if re.match(r"/v\d+\.\d+/", url.path):
            self.read_body()
            return self.facebook_unsupported(url.path)
        body = self.read_json()
        if body is None:
            return self.send_error_json(400, "bad_request", "the body is not a JSON object")
        routes = {
            "/device/regist": self.api_regist,
            "/account/student/login": self.api_student_login,
            "/account/idbound": self.api_idbound,
            "/account/userinfo/read": self.api_userinfo_read,
            "/account/quicklogin/ticket": self.api_ticket,
            "/message/group/join": self.api_join_group,
            "/account/ticket/verify": lambda b: self.api_verify_ticket({"ticket": [b.get("ticket", "")]}),
        }
        route = routes.get(url.path)
        if route is None:
            return self.send_error_json(404, "not_found", "no such path: " + url.path)
        with self.store.lock:
            route(body)

    # -- API ------------------------------------------------------------------------------------

    def account_json(self, account, id_token):
        return {"id": account["id"], "idToken": id_token, "name": account["name"],
                "nickname": account.get("nickname", ""), "email": account.get("email", ""),
                "profilePicture": account.get("profilePicture", "")}

    def stations(self):
        me = self.cfg.public_url
        return [{"name": name, "api": me, "account": me + "/web", "sokrates": me + "/sokrates"}
                for name in ("global", "china")]

    def api_regist(self, body):
        device_id = body.get("deviceId") or self.headers.get("X-Device-Id", "")
        if not device_id:
            return self.send_error_json(400, "device_id_missing", "deviceId is required")
        cfg = self.cfg
        me = cfg.public_url
        self.send_result({
            "deviceToken": self.store.device_token(device_id),
            "api": me, "account": me + "/web", "sokrates": me + "/sokrates",
            "ies": cfg.station_ies,
            "station": self.stations(),
            "mqtt": {"connectInfo": [{
                "brokerHostName": cfg.mqtt_host,
                "brokerHostNameWSS": cfg.mqtt_test_url,
                "username": cfg.mqtt_username,
                "password": cfg.mqtt_password,
                "clientID": device_id}]},
        })

    def api_student_login(self, body):
        refreshed = self.checked_device_token()
        account = self.store.find_by_login_id(body.get("loginId", ""))
        sent = (body.get("password") or "").lower()
        if account is None or sent != sha256_hex(sha256_hex(account.get("password", ""))):
            return self.send_error_json(400, "login_failed", "wrong login id or password")
        result = self.account_json(account, self.store.issue(account, "id"))
        result["productToken"] = [{"station": station, "token": "pt-" + secrets.token_urlsafe(12),
                                   "url": self.cfg.station_ies[station]} for station in ("tw", "cn", "en")]
        self.send_result(result, refreshed)

    def api_idbound(self, body):
        refreshed = self.checked_device_token()
        provider, client_id = body.get("provider") or "", body.get("clientId") or ""
        mode = body.get("mode")
        if not provider or not client_id:
            return self.send_error_json(400, "param_missing", "provider and clientId are required")
        if mode == "login":
            account = self.store.find_by_binding(provider, client_id)
            if account is not None:
                return self.send_result({
                    "status": "0", "idToken": self.store.issue(account, "id"),
                    "name": account["name"], "virtualId": account["id"],
                    "email": account.get("email", "")}, refreshed)
            pending = "pb-" + secrets.token_urlsafe(12)
            self.store.pending_binds[pending] = {"provider": provider, "clientId": client_id,
                                                 "name": body.get("idToken") or ""}
            return self.send_result({"status": "1", "redirectionUrl":
                                     self.cfg.public_url + "/web/bind?pending=" + pending}, refreshed)
        if mode == "update":
            ticket = (body.get("extraInfo") or {}).get("ticket")
            account = self.store.account_of(ticket)
            if account is None:
                return self.send_error_json(400, "ticket_invalid", "the ticket is unknown or expired")
            self.store.bind(account, provider, client_id)
            next_ticket = self.store.issue(account, "ticket")
            return self.send_result({"status": "1", "redirectionUrl": self.cfg.public_url + "/web?"
                                     + urllib.parse.urlencode({"ticket": next_ticket, "bound": provider})},
                                    refreshed)
        self.send_error_json(400, "mode_invalid", "mode must be login or update")

    def authorized_account(self):
        token = self.headers.get("Authorization", "")
        if token.lower().startswith("bearer "):
            token = token[7:]
        return token, self.store.account_of(token)

    def api_userinfo_read(self, body):
        refreshed = self.checked_device_token()
        token, account = self.authorized_account()
        if account is None:
            return self.send_error_json(401, "unauthorized", "the account token is unknown or expired")
        id_token = token if self.store.token_kind(token) == "id" else self.store.issue(account, "id")
        self.send_result(self.account_json(account, id_token), refreshed)

    def api_ticket(self, body):
        refreshed = self.checked_device_token()
        token, account = self.authorized_account()
        if account is None:
            return self.send_error_json(401, "unauthorized", "the account token is unknown or expired")
        self.send_result({"ticket": self.store.issue(account, "ticket")}, refreshed)

    def api_verify_ticket(self, query):
        ticket = (query.get("ticket") or [""])[0]
        account = self.store.account_of(ticket)
        if account is None:
            return self.send_error_json(404, "ticket_invalid", "the ticket is unknown or expired")
        self.send_result({"id": account["id"], "loginId": account["loginId"],
                          "name": account["name"], "email": account.get("email", "")})

    def api_join_group(self, body):
        refreshed = self.checked_device_token()
        group = str(body.get("groupNum") or "").strip()
        if not group:
            return self.send_error_json(404, "group_not_found", "no group number given")
        device = self.headers.get("X-Device-Id", "")
        cfg = self.cfg

        def topic(template):
            return template.replace("{group}", group).replace("{device}", device)

        self.send_result({
            "mqtt": {
                "connectInfo": {"brokerHostName": cfg.mqtt_host},
                "publishTopic": {"getTwin": topic(cfg.topic_get_twin),
                                 "patchTwin": topic(cfg.topic_patch_twin),
                                 "sendMsg": topic(cfg.topic_send_msg),
                                 "sendDirectMethod": topic(cfg.topic_send_direct_method)},
                "subscribeTopic": {"receiveMsg": topic(cfg.topic_receive_msg),
                                   "receiveTwin": topic(cfg.topic_receive_twin),
                                   "receiveDirectMethod": topic(cfg.topic_receive_direct_method)},
            },
            "blob": {"endpoint": cfg.blob_endpoint, "sasToken": cfg.blob_sas},
        }, refreshed)

    # -- WeChat's sign-in API (the provider's part, for its test users) ----------------------------

    def wechat_token(self, query):
        user = self.store.wechat_users.get(self.field(query, "code"))
        if user is None:
            return self.send_json(200, {"errcode": 40029, "errmsg": "invalid code"})
        self.send_json(200, {"access_token": "wxat-" + user["openid"], "expires_in": 7200,
                             "refresh_token": "wxrt-" + user["openid"], "openid": user["openid"],
                             "scope": "snsapi_userinfo", "unionid": user["unionid"]})

    def wechat_userinfo(self, query):
        for user in self.store.wechat_users.values():
            if self.field(query, "access_token") == "wxat-" + user["openid"]:
                return self.send_json(200, {"openid": user["openid"], "nickname": user["nickname"],
                                            "sex": 0, "unionid": user["unionid"]})
        self.send_json(200, {"errcode": 40001, "errmsg": "invalid access_token"})

    # -- Facebook's login dialog and Graph API (the provider's part, for the browser's test user) ---

    def facebook_dialog(self, query):
        redirect, state = self.field(query, "redirect_uri"), self.field(query, "state")
        user = self.field(query, "fb_user").split(" ", 1)
        if not redirect:
            return self.send_error_json(400, "param_missing", "redirect_uri is required")
        if not user[0]:
            target = self.with_query(redirect, {"error": "access_denied", "error_code": "200",
                                                "error_reason": "user_denied", "state": state,
                                                "error_description": "Permissions error"})
        else:
            fb_id, name = user[0], user[1] if len(user) > 1 else user[0]
            token = "fbat-" + secrets.token_urlsafe(18)
            self.store.facebook_tokens[token] = {"id": fb_id, "name": name}
            now = int(time.time())
            payload = base64.b64encode(json.dumps({"algorithm": "HMAC-SHA256", "issued_at": now,
                                                   "user_id": fb_id}).encode("utf-8")).decode("ascii")
            signature = base64.urlsafe_b64encode(hmac.new(b"stand-in-app-secret", payload.encode("ascii"),
                                                          hashlib.sha256).digest()).decode("ascii").rstrip("=")
            target = redirect + "#" + urllib.parse.urlencode({
                "access_token": token, "expires_in": "5183944", "data_access_expiration_time": str(now + 7776000),
                "signed_request": signature + "." + payload, "graph_domain": "facebook",
                "granted_scopes": "public_profile", "denied_scopes": "", "state": state})
        self.send_response(302)
        self.send_header("Location", target)
        self.send_header("Content-Length", "0")
        self.end_headers()

    def facebook_me(self, query):
        user = self.store.facebook_tokens.get(self.field(query, "access_token"))
        if user is None:
            return self.send_json(400, {"error": {"message": "Invalid OAuth access token.",
                                                  "type": "OAuthException", "code": 190}})
        self.send_json(200, {"id": user["id"], "name": user["name"]})

    def facebook_unsupported(self, path):
        self.send_json(400, {"error": {"message": "Unsupported request: " + path,
                                       "type": "GraphMethodException", "code": 100}})

    # -- account pages --------------------------------------------------------------------------

    @staticmethod
    def field(params, name):
        return (params.get(name) or [""])[0].strip()

    @staticmethod
    def with_query(url, params):
        return url + ("&" if "?" in url else "?") + urllib.parse.urlencode(params)

    def finish_page(self, target):
        """The last page of a flow: it loads the target (the app's callback) at once."""
        body = ("<p>Done. Returning to the app...</p><p><a id=\"callback\" href=\"%s\">Continue</a></p>"
                "<script>window.location.href = %s;</script>"
                % (html.escape(target, quote=True), json.dumps(target)))
        self.send_html(200, "Done", body)

    @staticmethod
    def form(action, fields, hidden, error, submit):
        rows = []
        if error:
            rows.append("<p id=\"error\" style=\"color:#b00\">%s</p>" % html.escape(error))
        rows.append("<form method=\"post\" action=\"%s\">" % html.escape(action, quote=True))
        for name, value in hidden.items():
            rows.append("<input type=\"hidden\" name=\"%s\" value=\"%s\">"
                        % (html.escape(name, quote=True), html.escape(value, quote=True)))
        for name, label, kind in fields:
            rows.append("<p><label>%s<br><input type=\"%s\" name=\"%s\"></label></p>"
                        % (html.escape(label), kind, name))
        rows.append("<p><button type=\"submit\">%s</button></p></form>" % html.escape(submit))
        return "".join(rows)

    def page_account(self, query):
        account = self.store.account_of(self.field(query, "ticket"))
        if account is None:
            return self.send_html(401, "Sign-in expired",
                                  "<p>The ticket is unknown or expired.</p>"
                                  "<p><a href=\"/web/login\">Sign in</a></p>")
        ticket = self.store.issue(account, "ticket")
        bound = ", ".join("%s (%s)" % (b["provider"], b["clientId"]) for b in account["bound"]) or "none"
        body = ("<p id=\"account\">%s<br>Login id: %s<br>E-mail: %s<br>Bound ids: %s</p>"
                "<p><a id=\"wechatbind\" href=\"%s\">Bind WeChat</a></p>"
                % (html.escape(account["name"]), html.escape(account["loginId"]),
                   html.escape(account.get("email", "")), html.escape(bound),
                   html.escape("aclassonemobile://wechatbind?ticket=" + ticket, quote=True)))
        self.send_html(200, "Your account", body)

    def page_login(self, params, posted):
        callback = self.field(params, "callback")
        error = ""
        if posted is not None:
            account = self.store.find_by_login_id(self.field(posted, "loginId"))
            if account is not None and account.get("password") == self.field(posted, "password"):
                ticket = self.store.issue(account, "ticket")
                if callback:
                    return self.finish_page(self.with_query(callback, {
                        "name": account["name"], "id": account["id"], "ticket": ticket}))
                return self.finish_page(self.cfg.public_url + "/web?ticket=" + ticket)
            error = "Wrong login id or password."
        self.send_html(200, "Sign in", self.form("/web/login",
                       [("loginId", "Login id", "text"), ("password", "Password", "password")],
                       {"callback": callback}, error, "Sign in"))

    def page_regist(self, params, posted):
        callback = self.field(params, "callback")
        error = ""
        if posted is not None:
            login_id, password = self.field(posted, "loginId"), self.field(posted, "password")
            name, email = self.field(posted, "name"), self.field(posted, "email")
            if not login_id or not password or not name:
                error = "Login id, password and name are required."
            elif self.store.find_by_login_id(login_id) is not None:
                error = "This login id is taken."
            else:
                account = self.store.create_account(login_id, password, name, email)
                ticket = self.store.issue(account, "ticket")
                return self.finish_page(self.with_query(callback or "aclassonemobile://tmid.regist", {
                    "name": account["name"], "id": account["id"], "ticket": ticket}))
        self.send_html(200, "Create an account", self.form("/web/regist",
                       [("loginId", "Login id", "text"), ("password", "Password", "password"),
                        ("name", "Name", "text"), ("email", "E-mail", "email")],
                       {"callback": callback}, error, "Create"))

    def page_forget(self, params, posted):
        callback = self.field(params, "callback")
        error = ""
        if posted is not None:
            account = self.store.find_by_login_id(self.field(posted, "loginId"))
            new_password = self.field(posted, "newPassword")
            if account is None or account.get("email", "").lower() != self.field(posted, "email").lower():
                error = "Login id and e-mail do not match."
            elif not new_password:
                error = "A new password is required."
            else:
                account["password"] = new_password
                return self.finish_page(self.with_query(
                    callback or "aclassonemobile://tmid.forgetpassword",
                    {"result": "success", "id": account["id"]}))
        self.send_html(200, "Reset your password", self.form("/web/forgetpassword",
                       [("loginId", "Login id", "text"), ("email", "E-mail", "email"),
                        ("newPassword", "New password", "password")],
                       {"callback": callback}, error, "Reset"))

    def page_bind(self, params, posted):
        callback = self.field(params, "callback")
        pending_id = self.field(params, "pending")
        pending = self.store.pending_binds.get(pending_id)
        if pending is None:
            return self.send_html(404, "Link expired", "<p>This bind link is unknown or used.</p>")
        error = ""
        if posted is not None:
            account = None
            if self.field(posted, "loginId"):
                account = self.store.find_by_login_id(self.field(posted, "loginId"))
                if account is None or account.get("password") != self.field(posted, "password"):
                    account, error = None, "Wrong login id or password."
            elif self.field(posted, "name"):
                login_id = pending["provider"] + "-" + secrets.token_hex(4)
                account = self.store.create_account(login_id, secrets.token_urlsafe(9),
                                                    self.field(posted, "name"), "")
            else:
                error = "Sign in, or give a name for a new account."
            if account is not None:
                self.store.bind(account, pending["provider"], pending["clientId"])
                del self.store.pending_binds[pending_id]
                ticket = self.store.issue(account, "ticket")
                return self.finish_page(self.with_query(callback or "aclassonemobile://tmid.bind", {
                    "ticket": ticket, "id": account["id"]}))
        body = ("<p>Bind your %s id to an account.</p>" % html.escape(pending["provider"])
                + "<h2>I have an account</h2>"
                + self.form("/web/bind", [("loginId", "Login id", "text"),
                                          ("password", "Password", "password")],
                            {"pending": pending_id, "callback": callback}, error, "Sign in and bind")
                + "<h2>New account</h2>"
                + self.form("/web/bind", [("name", "Name", "text")],
                            {"pending": pending_id, "callback": callback}, "", "Create and bind"))
        # the name the provider gave is offered as the default for a new account
        body = body.replace("name=\"name\">", "name=\"name\" value=\"%s\">"
                            % html.escape(pending["name"], quote=True))
        self.send_html(200, "Bind an account", body)


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    parser.add_argument("--port", type=int, default=8082, help="0 picks a free port")
    parser.add_argument("--public-url", help="URL the replies name for this server "
                        "(default http://127.0.0.1:PORT)")
    parser.add_argument("--ies-url", default="http://127.0.0.1:8081",
                        help="URL of the IES stand-in, given for each school station")
    for station in ("tw", "cn", "en"):
        parser.add_argument("--ies-url-" + station, help="the %s station's IES URL (default --ies-url), e.g. "
                            "the same stand-in under another host name, to switch stations" % station)
    parser.add_argument("--accounts", default=os.path.join(HERE, "accounts.json"))
    parser.add_argument("--ies-data", default=os.path.join(HERE, "..", "ies-server", "data.json"),
                        help="the IES stand-in's data file; its students become accounts")
    parser.add_argument("--mqtt-host", default="127.0.0.1", help="broker host (the app connects to ssl://HOST:8883)")
    parser.add_argument("--mqtt-port", type=int, default=8883)
    parser.add_argument("--mqtt-test-url", help="URI the app test-connects at registration "
                        "(default ssl://MQTT_HOST:MQTT_PORT)")
    parser.add_argument("--mqtt-username", default="student")
    parser.add_argument("--mqtt-password", default="student")
    parser.add_argument("--topic-get-twin", default="hl/{group}/twin/get/{device}")
    parser.add_argument("--topic-patch-twin", default="hl/{group}/twin/patch/{device}")
    parser.add_argument("--topic-send-msg", default="hl/{group}/up/",
                        help="student -> teacher; the app appends the target to it")
    parser.add_argument("--topic-send-direct-method", default="hl/{group}/reply/")
    parser.add_argument("--topic-receive-msg", default="hl/{group}/msg")
    parser.add_argument("--topic-receive-twin", default="hl/{group}/twin/{device}")
    parser.add_argument("--topic-receive-direct-method", default="hl/{group}/down",
                        help="teacher -> students; the app subscribes to it")
    parser.add_argument("--blob-endpoint", default="http://127.0.0.1:10000/" + AZURITE_ACCOUNT)
    parser.add_argument("--blob-sas", help="SAS query starting with '?' (default: an account SAS "
                        "signed with --blob-account/--blob-key, Azurite's development account)")
    parser.add_argument("--blob-account", default=AZURITE_ACCOUNT)
    parser.add_argument("--blob-key", default=AZURITE_KEY)
    parser.add_argument("--verbose", action="store_true", help="log each request to stderr")
    cfg = parser.parse_args()

    cfg.ies_url = cfg.ies_url.rstrip("/")
    cfg.station_ies = {station: (getattr(cfg, "ies_url_" + station) or cfg.ies_url).rstrip("/")
                       for station in ("tw", "cn", "en")}
    if not cfg.mqtt_test_url:
        cfg.mqtt_test_url = "ssl://%s:%d" % (cfg.mqtt_host, cfg.mqtt_port)
    if not cfg.blob_sas:
        cfg.blob_sas = account_sas(cfg.blob_account, cfg.blob_key)

    server = ThreadingHTTPServer(("127.0.0.1", cfg.port), Handler)
    server.daemon_threads = True
    port = server.server_address[1]
    cfg.public_url = (cfg.public_url or "http://127.0.0.1:%d" % port).rstrip("/")
    server.cfg = cfg
    server.store = Store(cfg.accounts, cfg.ies_data)
    print("listening on http://127.0.0.1:%d" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()

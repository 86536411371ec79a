#!/usr/bin/env python3
"""Stand-in for the school's IES server, for running and testing the app here.

The real IES server can't be had, so this small replacement serves every endpoint that
IESHTTPClient, IESDataSynchronizer, IESFlipDataSynchronizer and IESFileLoader call, with one
school's data from data.json (read once; all changes live in memory until the server stops) and
the small files in files/. Python 3 standard library only.

    python3 stubs/ies-server/server.py --port 8081 [--data PATH] [--verbose]

It binds 127.0.0.1 only; --port 0 picks a free port. The first line on stdout is
"listening on http://127.0.0.1:PORT".

Protocol, as the client code reads it:
- Login: GET /Sso/sso_auth/validate/<b64 login id>/<b64 password> gives {"result","data":{"id","jwt"}}.
  A core-service account signs in by GET /Sso/sso_auth/validate?tmid_account=<b64 id>&tmid_ticket=T;
  the ticket is checked at the core-service stand-in (--core-url).
- Every other API path is under /cms/aclass_one and needs the token in the "Ies-jwt" header, except
  /api_core/version_status, /api_core/version and the three downloads the client fetches without
  headers (exercise_file, score_file, testiteminfo_file). Files named by absolute URLs in replies
  are served under /files/ without a token.
- Parameters come from the query string and from a form-urlencoded or multipart body alike.
  Text values are Base64 (then URL-encoded); lists are raw JSON ("exno_list=[501,502]").
- Replies are {"result": "success"|"fail"|"error_param"|"not_authorized"|"not_valid_api"|
  "need_upgrade", "data": ...}; flags are "T"/"F"; every *_dt is {"date","timezone_type","timezone"}.
  A wrong token gives result "not_authorized" (HTTP 200; 401 for binary downloads), an API version
  below min_api_version gives HTTP 426, an unknown path HTTP 404 with "not_valid_api".
- Course major code (POST /api_course/major; from another station with tmid_account and tmid_ticket
  in place of the token): joined -> "success"; already a member -> "error_param" with
  error_code "data_state_error"; unknown code -> "error_param" with error_code "data_not_found".
- Scores: sort_type 1 newest first (default), 2 oldest first, 3 highest own score first, 4 lowest.
- Notifications come after last_notify_id, page_data_count a page (extra has_more, has_license). Without a
  licence a request past the newest is answered from last_notify_id_with_license (the last one the app
  had under a licence). The modify/delete notices (*_upd, *_del but course_del) carry display "F".
- An exercise's status is "O" (open); a closed one ("C" in data.json) is "CT" for a student who answered
  it, "CF" for one who didn't.

The school's staff side, for tests and demos (no token; JSON bodies):
- POST /admin/notify {"notify_type": ..., "course_no": ..., other notification fields}: adds a
  notification and pushes it, as message_setting says: "amqp" publishes it (a JSON string) to the
  broker at amqp_url, exchange ns_ex_sending, routing key <amqp_routing>.aclassone_student.
  <login id>.notify, for each student who sees it and has a registered device; "gcm" sends each
  device's message ({"to": device token, "data": {"message": ...}}) to GCM at --gcm-url (the test
  host plays GCM and Play services; unset: none is sent) and lists them in the reply's "gcm";
  "push": false adds it without a push. Reply data: {"notify_id", "message", "gcm"}.
- PUT /admin/data {"has_license": "F", "message_setting": {...}, ...}: replaces those keys of the
  school's data. GET /admin/devices: the registered devices.
"""
import argparse
import base64
import email.parser
import email.policy
import hashlib
import hmac
import itertools
import json
import mimetypes
import os
import re
import socket
import struct
import sys
import threading
import time
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import quote, unquote, unquote_plus, urlsplit
from urllib.request import Request, urlopen

HERE = os.path.dirname(os.path.abspath(__file__))
API = "/cms/aclass_one"
CORE_URL = "http://127.0.0.1:8082"
GCM_URL = ""
ROUTES = {}   # (method, full path) -> (handler, needs token, replies with a file)
LOCK = threading.Lock()


class Fail(Exception):
    """An error reply: {"result": result, ...extra} with the given HTTP status."""

    def __init__(self, result="error_param", status=200, **extra):
        super().__init__(result)
        self.status = status
        self.body = dict(result=result, **extra)


class Blob:
    def __init__(self, data, name):
        self.data, self.name = data, name


def api(methods, path, auth=True, binary=False):
    def deco(fn):
        for m in methods.split("|"):
            ROUTES[(m, API + path)] = (fn, auth, binary)
        return fn
    return deco


def ok(data=None, **extra):
    body = {"result": "success"}
    if data is not None:
        body["data"] = data
    body.update(extra)
    return body


def tf(flag):
    return "T" if flag else "F"


def b64text(value):
    """Base64 text as the client sends it; a '+' that arrived raw has become a space."""
    s = "".join(value.replace(" ", "+").split())
    try:
        return base64.b64decode(s + "=" * (-len(s) % 4), validate=True).decode("utf-8")
    except (ValueError, UnicodeDecodeError):
        raise Fail()


def b64url(raw):
    return base64.urlsafe_b64encode(raw).rstrip(b"=").decode()


class Null:
    """A value the server sends as JSON null rather than leaving the key out."""


NULL = Null()


def prune(value):
    """Leaves out keys whose value is None (an absent date, for instance); NULL becomes null."""
    if value is NULL:
        return None
    if isinstance(value, dict):
        return {k: prune(v) for k, v in value.items() if v is not None}
    if isinstance(value, list):
        return [prune(v) for v in value]
    return value


def parse_params(text):
    """k=v&k2=v2 with raw JSON values allowed; empty pieces (a leading '&') are skipped."""
    params = {}
    for piece in text.split("&"):
        if piece:
            key, _, value = piece.partition("=")
            params[unquote_plus(key)] = unquote_plus(value)
    return params


def parse_multipart(content_type, body):
    msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b"Content-Type: " + content_type.encode("latin-1") + b"\r\n\r\n" + body)
    fields, files = {}, []
    for part in msg.iter_parts():
        name = part.get_param("name", header="content-disposition") or ""
        payload = part.get_payload(decode=True) or b""
        if part.get_filename() is not None or name == "upload_file" or part.get_content_type() != "text/plain":
            files.append((name, os.path.basename(part.get_filename() or name or "upload"), payload))
        else:
            fields[name] = payload.decode("utf-8", "replace")
    return fields, files


class Rq:
    """One API call: parameters, uploaded files, the caller (student or None) and the base URL."""

    def __init__(self, method, params, files, base):
        self.method, self.params, self.files, self.base, self.me = method, params, files, base, None

    def has(self, key):
        return self.params.get(key, "") != ""

    def int(self, key, default=None):
        if not self.has(key):
            if default is None:
                raise Fail()
            return default
        try:
            return int(self.params[key])
        except ValueError:
            raise Fail()

    def b64(self, key):
        if key not in self.params:
            raise Fail()
        return b64text(self.params[key])

    def json_list(self, key):
        if not self.has(key):
            return None
        try:
            value = json.loads(self.params[key])
        except ValueError:
            raise Fail()
        if not isinstance(value, list):
            raise Fail()
        return value

    def semester(self):
        """(academic_year, sorder) when both are given, else None."""
        if self.has("academic_year") and self.has("sorder"):
            return self.int("academic_year"), self.int("sorder")
        return None

    def upload(self):
        if not self.files:
            raise Fail()
        return self.files[0]


class Store:
    """The school's data in memory, with the rules the server applies to it."""

    def __init__(self, data, files_dir):
        self.d, self.files_dir = data, files_dir
        self.students = {s["member_id"]: s for s in data["students"]}
        self.by_login = {s["login_id"]: s for s in data["students"]}
        self.teachers = {t["member_id"]: t for t in data["teachers"]}
        self.courses = {c["course_no"]: c for c in data["courses"]}
        self.resources = {r["rid"]: r for r in data["course_resources"]}
        self.exercises = {e["exno"]: e for e in data["exercises"]}
        for e in data["exercises"]:
            e["end_dt"] = self.day(e.get("end_dt"))
        self.remedies = {r["id"]: r for e in data["exercises"] for it in e["items"]
                         for r in it.get("remedy_list", [])}
        self.subs = {(s["member_id"], s["exno"]): {"dt": s["dt"], "answers": {int(k): v for k, v in s["answers"].items()}}
                     for s in data["submissions"]}
        self.homeworks = {h["homework_no"]: h for h in data["homeworks"]}
        for h in data["homeworks"]:
            h["results"] = {r["member_id"]: r for r in h["results"]}
            for r in h["results"].values():
                r["grades"] = {int(k): v for k, v in r.get("grades", {}).items()}
        self.films = {int(k): dict(v, markers={}) for k, v in data["films"].items()}
        self.notifys = list(data["notifys"])
        self.next_notify = itertools.count(max(n["notify_id"] for n in self.notifys) + 1)
        self.outlines, self.lres, self.ltgt, self.subjects, self.replies = {}, {}, {}, {}, {}
        for o in data["outlines"]:
            self._index_outline(o, o["course_no"], None)
        self.next_id = itertools.count(max(list(self.subjects) + list(self.replies) + [0]) + 1000)
        self.tags = {}       # (member, exno, item_index) -> {"major_tag": 0|1, "know_tag": 0|1}
        self.devices = {}    # device_id -> registration
        self.uploads = {}    # "uploads/<name>" -> bytes

    def _index_outline(self, o, course_no, parent):
        o["course_no"], o["parent"] = course_no, parent
        self.outlines[o["id"]] = o
        for r in o["resources"]:
            r["outline"], r["done"] = o["id"], {int(k): v for k, v in r.get("done", {}).items()}
            self.lres[r["id"]] = r
        for t in o["targets"]:
            t["outline"], t["done"] = o["id"], {int(k): v for k, v in t.get("done", {}).items()}
            self.ltgt[t["id"]] = t
        for s in o["subjects"]:
            s["outline"] = o["id"]
            self.subjects[s["subject_id"]] = s
            for rp in s["replies"]:
                self.replies[rp["reply_id"]] = dict(rp, subject=s["subject_id"])
            s["replies"] = [self.replies[rp["reply_id"]] for rp in s["replies"]]
        for child in o["children"]:
            self._index_outline(child, course_no, o["id"])

    # ---- general helpers

    def now(self):
        try:
            from zoneinfo import ZoneInfo
            return datetime.now(ZoneInfo(self.d["timezone"])).strftime("%Y-%m-%d %H:%M:%S")
        except Exception:
            return datetime.now().strftime("%Y-%m-%d %H:%M:%S")

    def day(self, text):
        """A date of data.json; "today+N HH:mm:ss" is N days after the server's today."""
        m = re.fullmatch(r"today\+(\d+) (\S+)", text or "")
        if m is None:
            return text
        today = datetime.strptime(self.now()[:10], "%Y-%m-%d")
        return (today + timedelta(days=int(m.group(1)))).strftime("%Y-%m-%d ") + m.group(2)

    def dt(self, text):
        return {"date": text, "timezone_type": 3, "timezone": self.d["timezone"]} if text is not None else None

    def name(self, member_id):
        if member_id in self.students:
            return self.students[member_id]["real_name"]
        return self.teachers.get(member_id, {}).get("name", "")

    @staticmethod
    def url(rq, name):
        if name and "://" in name:
            return name  # an address elsewhere (a YouTube film), named as it is
        return rq.base + "/files/" + quote(name) if name else ""

    def read_file(self, name):
        if name in self.uploads:
            return self.uploads[name]
        path = os.path.join(self.files_dir, *[p for p in name.split("/") if p not in ("", ".", "..")])
        if os.path.isfile(path):
            with open(path, "rb") as f:
                return f.read()
        return None

    def blob(self, name):
        data = self.read_file(name) if name else None
        if data is None:
            raise Fail("fail", status=404)
        return Blob(data, name)

    def store_upload(self, kind, member_id, filename, data):
        safe = re.sub(r"[^A-Za-z0-9._-]", "_", filename)[-60:] or "upload"
        name = "uploads/%s_%d_%d_%s" % (kind, member_id, next(self.next_id), safe)
        self.uploads[name] = data
        return name

    def my_courses(self, rq):
        return {no: c for no, c in self.courses.items() if rq.me["member_id"] in c["members"]}

    def in_semester(self, course, sem):
        return sem is None or (course["academic_year"], course["sorder"]) == sem

    # ---- login token

    def make_jwt(self, student):
        now = int(time.time())
        head = b64url(json.dumps({"alg": "HS256", "typ": "JWT"}, separators=(",", ":")).encode())
        claims = {"iss": self.d["site_id"], "sub": str(student["member_id"]), "login_id": student["login_id"],
                  "iat": now, "exp": now + self.d["jwt"]["ttl_seconds"]}
        body = b64url(json.dumps(claims, separators=(",", ":")).encode())
        return "%s.%s.%s" % (head, body, self._sign(head, body))

    def _sign(self, head, body):
        key = self.d["jwt"]["secret"].encode()
        return b64url(hmac.new(key, ("%s.%s" % (head, body)).encode(), hashlib.sha256).digest())

    def check_jwt(self, token):
        parts = (token or "").strip().split(".")
        if len(parts) != 3 or not hmac.compare_digest(self._sign(parts[0], parts[1]), parts[2]):
            return None
        try:
            claims = json.loads(base64.urlsafe_b64decode(parts[1] + "=" * (-len(parts[1]) % 4)))
            student = self.students.get(int(claims["sub"]))
        except (ValueError, KeyError, TypeError):
            return None
        if student is None or student["login_id"] != claims.get("login_id") or claims.get("exp", 0) < time.time():
            return None
        return student

    # ---- notifications

    def sees(self, rq, n):
        me = rq.me["member_id"]
        if "member_ids" in n and me not in n["member_ids"]:
            return False
        return n.get("course_no", 0) == 0 or me in self.courses.get(n["course_no"], {}).get("members", [])

    def notify_obj(self, n):
        # the modify/delete notices (but for leaving a course), general notices and materials only change data:
        # no row on the home screen
        kind = n["notify_type"]
        shown = kind == "course_del" or not re.search(r"_upd|_del$|^generalnotify$|^material$", kind)
        out = {"flag": "now", "display": tf(shown), "related_notify_id_list": [], "created_dt": n["send_dt"]}
        if n.get("course_no"):
            out["course_name"] = self.courses[n["course_no"]]["course_name"]
        out.update((k, v) for k, v in n.items() if k not in ("attach_file", "member_ids"))
        return {k: (self.dt(v) if k.endswith("_dt") else v) for k, v in out.items()}

    def add_notify(self, **fields):
        now = self.now()
        self.notifys.append(dict(fields, notify_id=next(self.next_notify), send_dt=now, created_dt=now))

    # ---- exercises, answers and scores

    @staticmethod
    def answer_key(item):
        if item["qtype"] == "3":
            return [item["answer"]] if item.get("answer") else []
        return [str(i) for i, o in enumerate(item.get("options", []), 1) if o["is_correct"] == "T"]

    def mark(self, item, given):
        """(is correct, points) for one item and the answers given for it (None if unanswered)."""
        key = self.answer_key(item)
        if not given or not key:
            return False, 0
        if item["qtype"] == "3":
            right = given[0].strip().casefold() == key[0].strip().casefold()
        elif item["qtype"] == "1":
            right = sorted(set(given)) == sorted(key)
        else:
            right = given == key
        return right, (item["qscore"] if right else 0)

    def result(self, ex, member_id):
        """(score, true count, answered count) of a member's submission, or None."""
        sub = self.subs.get((member_id, ex["exno"]))
        if sub is None:
            return None
        marks = [self.mark(it, sub["answers"].get(it["item_index"])) for it in ex["items"]]
        answered = sum(1 for it in ex["items"] if sub["answers"].get(it["item_index"]))
        return sum(p for _, p in marks), sum(1 for r, _ in marks if r), answered

    def record_answers(self, ex, member_id, answers):
        if ex["status"] != "O":
            raise Fail("fail", error_code="exercise_closed")
        indexes = {it["item_index"] for it in ex["items"]}
        parsed = {}
        for a in answers:
            if not isinstance(a, dict) or a.get("item_index") not in indexes:
                raise Fail()
            if a.get("answer_list"):
                parsed[a["item_index"]] = [str(x) for x in a["answer_list"]]
        self.subs[(member_id, ex["exno"])] = {"dt": self.now(), "answers": parsed}

    def total(self, ex):
        return sum(it["qscore"] for it in ex["items"])

    def ex_obj(self, ex, member_id):
        course = self.courses[ex["course_no"]]
        closed = "CT" if (member_id, ex["exno"]) in self.subs else "CF"   # answered or not
        return {"course_no": ex["course_no"], "course_name": course["course_name"], "exno": ex["exno"],
                "exname": ex["exname"], "extype": ex["extype"], "ex_can_temp": ex["ex_can_temp"],
                "ques_count": len(ex["items"]), "course_member_count": len(course["members"]),
                "complete_member_count": sum(1 for m, e in self.subs if e == ex["exno"]),
                "status": "O" if ex["status"] == "O" else closed, "end_dt": self.dt(ex.get("end_dt")),
                "attach_list": ex.get("attach_list", [])}

    def score_obj(self, rq, ex):
        me = rq.me["member_id"]
        course = self.courses[ex["course_no"]]
        results = [r for r in (self.result(ex, m) for m, e in list(self.subs) if e == ex["exno"]) if r]
        mine = self.result(ex, me)
        n, q = len(results), len(ex["items"]) or 1
        avg_true = sum(r[1] for r in results) / n if n else 0
        groups = {}
        for r in results:
            groups[r[0]] = groups.get(r[0], 0) + 1
        note = ex.get("note") or {}
        done = mine is not None
        return {"course_no": ex["course_no"], "exno": ex["exno"], "exname": ex["exname"], "extype": ex["extype"],
                "course_name": course["course_name"], "ques_count": len(ex["items"]), "stu_count": len(course["members"]),
                "total_score": self.total(ex), "avg_score": round(sum(r[0] for r in results) / n, 2) if n else 0,
                "true_count": round(avg_true, 2), "true_rate": round(avg_true * 100.0 / q, 2),
                "create_dt": self.dt(ex["create_dt"]), "my_has_complete": tf(done),
                "complete_dt": self.dt(self.subs[(me, ex["exno"])]["dt"] if done else ""),
                "my_ans_count": mine[2] if done else 0, "my_true_count": mine[1] if done else 0,
                "my_true_rate": round(mine[1] * 100.0 / q, 2) if done else 0, "my_score": mine[0] if done else 0,
                "ex_has_note": tf(note), "ex_note_name": note.get("name", ""), "ex_note_type": note.get("type", ""),
                "my_has_cloudas": tf(done and ex.get("cloudas")), "my_has_omr": tf(done and ex.get("omr")),
                "my_omr_name": "%d.png" % ex["exno"] if done and ex.get("omr") else "",
                "my_omr_type": "image" if done and ex.get("omr") else "",
                "score_group": [{"score": s, "member_count": c} for s, c in sorted(groups.items())],
                "movie_list": [{"rid": rid, "rname": self.resources[rid]["rname"]} for rid in ex.get("movie_rids", [])]}

    def item_obj(self, rq, ex, it):
        me, idx = rq.me["member_id"], it["item_index"]
        sub = self.subs.get((me, ex["exno"]))
        reveal = sub is not None or ex["status"] != "O"
        key = self.answer_key(it)
        answered = [s["answers"][idx] for (m, e), s in self.subs.items() if e == ex["exno"] and s["answers"].get(idx)]
        right = sum(1 for a in answered if self.mark(it, a)[0])
        rate = round(right * 100.0 / len(answered), 2) if answered else 0
        given = sub["answers"].get(idx) if sub else None
        correct, points = self.mark(it, given)
        attach = it.get("attach") or {}
        tags = self.tags.get((me, ex["exno"], idx), {})
        return {"exno": ex["exno"], "item_index": idx, "course_no": ex["course_no"], "ex_in_score": "T",
                "qtype": it["qtype"], "qscore": it["qscore"], "qsubject_display": "T", "qsubject": it["qsubject"],
                "qhint": it.get("qhint") or NULL, "answer": ":".join(key) if reveal else "",
                "attach_exist": tf(attach), "attach_type": attach.get("type", ""),
                "attach_url": self.url(rq, attach["file"]) if attach.get("file") else attach.get("url", ""),
                "attach_filename": attach.get("file", ""),
                "ans_count": len(answered), "true_count": right, "true_rate": rate, "difficult": round(1 - rate / 100.0, 2),
                "my_answer": ":".join(given or []), "my_is_correct": tf(correct), "my_point": points,
                "omr_url": self.url(rq, ex["omr"]) if sub and ex.get("omr") else "",
                "major_tag": tags.get("major_tag", 0), "know_tag": tags.get("know_tag", 0),
                "explain1": it.get("explain1", "") if reveal else "", "has_remedy": tf(it.get("remedy_list")),
                "has_answer": tf(key),
                "qoption": [{"desc": o["desc"], "is_correct": o["is_correct"] if reveal else ""} for o in it.get("options", [])],
                "remedy_list": [{"id": r["id"], "title": r["title"], "remedy_type": r["remedy_type"],
                                 "remedy_url": self.url(rq, r["file"]) if r.get("file") else r.get("url", "")}
                                for r in it.get("remedy_list", [])]}

    # ---- homework

    def hw_obj(self, rq, h):
        me = rq.me["member_id"]
        mine = h["results"].get(me)
        done = sorted((r["complete_dt"], m) for m, r in h["results"].items() if r.get("complete_dt"))
        rank = [m for _, m in done].index(me) + 1 if mine and mine.get("complete_dt") else 0
        grades = list((mine or {}).get("grades", {}).values())
        out = {"homework_no": h["homework_no"], "course_no": h["course_no"], "title": h["title"], "mode": h["mode"],
               "desc": h["desc"], "status": h["status"], "has_attach": tf(h["attach_list"]),
               "can_view_other": h["can_view_other"], "can_grade_other": h["can_grade_other"],
               "my_has_complete": tf(rank), "my_complete_rank": rank,
               "my_has_teacher_score": tf(mine and "teacher_score" in mine),
               "my_teacher_score": (mine or {}).get("teacher_score", 0), "my_teacher_desc": (mine or {}).get("teacher_desc", ""),
               "my_has_grade": tf(grades), "my_grade_star": round(sum(grades) / len(grades)) if grades else 0,
               "other_display_type": h["other_display_type"], "start_dt": self.dt(h["start_dt"]), "end_dt": self.dt(h["end_dt"]),
               "attach_list": [{"title": a["title"], "file_type": a["file_type"], "cms_rid": a["cms_rid"]} for a in h["attach_list"]]}
        if rank:
            out["my_complete_dt"] = self.dt(mine["complete_dt"])
        return out

    def my_homework(self, rq):
        h = self.homeworks.get(rq.int("homework_no"))
        if h is None or h["course_no"] not in self.my_courses(rq):
            raise Fail()
        return h

    def hand_in(self, rq, modes, **fields):
        h = self.my_homework(rq)
        if h["mode"] not in modes:
            raise Fail()
        if h["status"] != "O":
            raise Fail("fail", error_code="homework_closed")
        r = h["results"].setdefault(rq.me["member_id"], {"member_id": rq.me["member_id"], "grades": {}})
        r.update(fields, complete_dt=self.now())
        return ok(self.hw_obj(rq, h))

    # ---- flipped class

    def target_done(self, t, member_id):
        """The completion record of a target for a member ({"dt", ...}) or None."""
        if "exno" in t:
            sub = self.subs.get((member_id, t["exno"]))
            return {"dt": sub["dt"]} if sub else None
        return t["done"].get(member_id)

    def share(self, o, member_id):
        total = len(o["resources"]) + len(o["targets"])
        done = sum(1 for r in o["resources"] if member_id in r["done"]) + \
            sum(1 for t in o["targets"] if self.target_done(t, member_id))
        return round(done / total, 4) if total else 0

    def outline_obj(self, rq, o, detail):
        members = self.courses[o["course_no"]]["members"]
        out = {"id": o["id"], "name": o["name"], "level": o["level"], "order": o["order"], "desc": o["desc"],
               "publish_user_name": self.name(o["publisher"]), "publish_dt": self.dt(o["publish_dt"]),
               "can_forum": o["can_forum"], "learn_resource_count": len(o["resources"]),
               "learn_target_count": len(o["targets"]),
               "avg_complete_percentage": round(sum(self.share(o, m) for m in members) / len(members), 4) if members else 0,
               "my_complete_percentage": self.share(o, rq.me["member_id"])}
        children = sorted(o["children"], key=lambda c: c["order"])
        if detail:
            out["learn_resource_list"] = [self.resource_obj(rq, r) for r in o["resources"]]
            out["learn_target_list"] = [self.target_obj(rq, t) for t in o["targets"]]
            out["forum_subject_list"] = [self.subject_obj(rq, s) for s in o["subjects"]]
            out["sub_outline"] = [self.outline_obj(rq, c, True) for c in children]
        else:
            out["sub_outline_summary"] = [self.outline_obj(rq, c, False) for c in children]
        return out

    def resource_obj(self, rq, r):
        me, info = rq.me["member_id"], r["info"]
        order = [m for _, m in sorted((d, m) for m, d in r["done"].items())]
        return {"id": r["id"], "name": r["name"], "desc": r["desc"], "keyword": r["keyword"],
                "display_type": r["display_type"], "complete_count": len(r["done"]),
                "my_has_complete": tf(me in r["done"]), "my_complete_rank": order.index(me) + 1 if me in r["done"] else 0,
                "my_complete_dt": self.dt(r["done"].get(me)),
                "info": {"rid": info["rid"], "rname": info["rname"], "type": info["type"],
                         "video_url": self.url(rq, info.get("video")), "video_vga_url": self.url(rq, info.get("video")),
                         "thumbnail": self.url(rq, info.get("thumbnail")), "class_type": info.get("class_type", ""),
                         "youtube_id": info.get("youtube_id", ""), "player_type": info.get("player_type", ""),
                         "file_download_url": self.url(rq, info.get("file")), "web_url": info.get("web_url", ""),
                         "update_dt": self.dt(info.get("update_dt"))}}

    def target_obj(self, rq, t):
        me = rq.me["member_id"]
        members = self.courses[self.outlines[t["outline"]]["course_no"]]["members"]
        mine = self.target_done(t, me) or {}
        out = {"id": t["id"], "type": t["type"], "name": t["name"], "desc": t["desc"],
               "complete_count": sum(1 for m in members if self.target_done(t, m)),
               "my_has_complete": tf(mine), "my_complete_dt": self.dt(mine.get("dt")),
               "file_download_name": t.get("file_download_name", ""), "file_download_url": self.url(rq, t.get("file_download")),
               "file_upload_name": mine.get("upload_name", ""), "file_upload_url": self.url(rq, mine.get("file")),
               "file_upload_dt": self.dt(mine.get("dt") if mine.get("file") else None),
               "comment_reply": mine.get("reply", ""), "exam_testiteminfo_list": []}
        if "exno" in t:
            ex = self.exercises[t["exno"]]
            res, total = self.result(ex, me), self.total(ex)
            rate = res[0] * 100.0 / total if res and total else 0
            out["exam_testiteminfo_list"] = [self.item_obj(rq, ex, it) for it in ex["items"]]
            out["exam_summary"] = {
                "exno": ex["exno"], "exname": ex["exname"], "extype": ex["extype"], "ex_can_temp": ex["ex_can_temp"],
                "desc": t["desc"], "total_score": total, "my_has_complete": tf(res),
                "my_complete_dt": self.dt(mine.get("dt")),
                "my_star_rank": (3 if rate >= 90 else 2 if rate >= 70 else 1) if res else 0,
                "my_result": ("finish" if not total else "pass" if rate >= 60 else "no_pass") if res else "",
                "my_can_answer": tf(ex["status"] == "O" and not (t["type"] == "4" and res))}
        return out

    def subject_obj(self, rq, s):
        me = rq.me["member_id"]
        own = s["member_id"] == me
        return {"subject_id": s["subject_id"], "member_id": s["member_id"], "member_name": self.name(s["member_id"]),
                "member_type": "T" if s["member_id"] in self.teachers else "S", "create_dt": self.dt(s["create_dt"]),
                "content": s["content"], "like_count": len(s["likes"]), "is_reported": tf(s["reports"]),
                "my_can_report": tf(not own and me not in s["reports"]), "my_can_cancel_report": tf(me in s["reports"]),
                "my_can_edit": tf(own), "my_can_delete": tf(own), "my_can_update_like": "T",
                "my_is_like": tf(me in s["likes"]), "reply_count": len(s["replies"]),
                "reply_list": [self.reply_obj(rq, rp) for rp in s["replies"]]}

    def reply_obj(self, rq, rp):
        own = rp["member_id"] == rq.me["member_id"]
        return {"reply_id": rp["reply_id"], "member_id": rp["member_id"], "member_name": self.name(rp["member_id"]),
                "create_dt": self.dt(rp["create_dt"]), "content": rp["content"], "my_can_edit": tf(own), "my_can_delete": tf(own)}

    def my_outline_part(self, rq, table, key):
        part = table.get(rq.int(key))
        if part is None:
            raise Fail()
        outline = self.outlines[part["outline"] if "outline" in part else self.subjects[part["subject"]]["outline"]]
        if outline["course_no"] not in self.my_courses(rq):
            raise Fail()
        return part, outline

    def feedback(self, rq, o, result_type, **part):
        return ok(dict({"outline_id": o["id"], "result_type": result_type,
                        "avg_complete_percentage": self.outline_obj(rq, o, False)["avg_complete_percentage"],
                        "my_complete_percentage": self.share(o, rq.me["member_id"])}, **part))

    def forum_reply(self, rq, s, result_type, reply=None):
        data = {"result_type": result_type, "forum_subject_summary": self.subject_obj(rq, s)}
        if reply is not None:
            data["forum_reply_summary"] = self.reply_obj(rq, reply)
        return ok(data)


# ---------------------------------------------------------------- login, version, user

def login(st, login_part, pwd_part):
    try:
        login_id, pwd = b64text(unquote(login_part)), b64text(unquote(pwd_part))
    except Fail:
        return {"result": "error_param"}
    student = st.by_login.get(login_id)
    if student is None or student["password"] != pwd:
        return {"result": "fail"}
    return ok({"id": str(student["member_id"]), "jwt": st.make_jwt(student)})


def ticket_student(st, account_part, ticket):
    """The student whose core-service account (b64 id) the ticket names, checked at --core-url; or None."""
    try:
        tmid = b64text(account_part)
        with urlopen("%s/account/ticket/verify?ticket=%s" % (CORE_URL, quote(ticket)), timeout=10) as r:
            account = json.loads(r.read().decode("utf-8")).get("result") or {}
    except (Fail, OSError, ValueError):
        return None
    student = st.by_login.get(account.get("loginId"))
    return student if account.get("id") == tmid else None


def ticket_login(st, account_part, ticket):
    """A core-service account's sign-in: the ticket is checked at the core-service (--core-url)."""
    student = ticket_student(st, account_part, ticket)
    if student is None:
        return {"result": "fail"}
    return ok({"id": str(student["member_id"]), "jwt": st.make_jwt(student), "name": student["real_name"],
               "login_id": student["login_id"]})


@api("GET", "/api_core/version_status", auth=False)
def version_status(st, rq):
    try:
        current = [int(x) for x in rq.params.get("version", "").split(".")]
    except ValueError:
        raise Fail()
    if current < [int(x) for x in st.d["min_api_version"].split(".")]:
        raise Fail("need_upgrade", status=426)
    return ok({"page_data_count": st.d["page_data_count"], "site_id": st.d["site_id"]})


@api("GET", "/api_core/version", auth=False)
def version(st, rq):
    return ok({"min_version": st.d["min_api_version"], "site_id": st.d["site_id"]})


def user_obj(st, rq):
    s = rq.me
    return {"login_id": s["login_id"], "member_id": s["member_id"], "real_name": s["real_name"], "email": s["email"],
            "parent_name": s["parent_name"], "parent_email": s["parent_email"], "photo_url": st.url(rq, s["photo"])}


@api("GET", "/api_user/user")
def get_user(st, rq):
    return ok(user_obj(st, rq))


@api("PUT", "/api_user/user")
def put_user(st, rq):
    changes = {k: rq.b64(k).strip() for k in ("real_name", "email") if k in rq.params}
    if not changes or not all(changes.values()):
        raise Fail()
    rq.me.update(changes)
    return ok(user_obj(st, rq))


@api("PUT", "/api_user/user_pwd")
def put_password(st, rq):
    old, new = rq.b64("old_pwd"), rq.b64("new_pwd")
    if old != rq.me["password"]:
        raise Fail("fail", error_code="wrong_password")
    if not new.strip():
        raise Fail()
    rq.me["password"] = new.strip()
    return ok()


@api("PUT|POST", "/api_user/user_photo")
def put_photo(st, rq):
    _, filename, data = rq.upload()
    rq.me["photo"] = st.store_upload("photo", rq.me["member_id"], filename, data)
    return ok(user_obj(st, rq))


# ---------------------------------------------------------------- notifications, devices

@api("GET", "/api_notify/notifys")
def notifys(st, rq):
    last = rq.int("last_notify_id", 0)
    seen = [n for n in sorted(st.notifys, key=lambda n: n["notify_id"]) if st.sees(rq, n)]
    mine = [n for n in seen if n["notify_id"] > last]
    if st.d["has_license"] != "T" and not mine:
        # Without a licence the app holds what it was sent unsynced; asked past the newest, it is
        # sent again from the last notification it had under a licence, so it hears "no licence" again.
        since = rq.int("last_notify_id_with_license", last)
        mine = [n for n in seen if n["notify_id"] > since]
    size = st.d["page_data_count"]
    page = mine[:size] if size > 0 else mine
    return ok([st.notify_obj(n) for n in page],
              extra={"has_more": tf(len(mine) > len(page)), "has_license": st.d["has_license"]})


@api("GET", "/api_notify/message_setting")
def message_setting(st, rq):
    return ok(st.d["message_setting"])


@api("POST|DELETE", "/api_notify/device")
def device(st, rq):
    device_id = rq.params.get("device_id", "")
    if not device_id:
        raise Fail()
    if rq.method == "POST":
        st.devices[device_id] = {"member_id": rq.me["member_id"], "device_type": rq.params["device_type"],
                                 "device_os": rq.params.get("device_os", "")}
    elif st.devices.pop(device_id, None) is None:
        raise Fail("fail", error_code="data_not_found")
    return ok()


# ---------------------------------------------------------------- school, courses, resources

@api("GET", "/api_school/semesterinfos")
def semesters(st, rq):
    return ok(st.d["semesters"])


def course_obj(c):
    return {"academic_year": c["academic_year"], "sorder": c["sorder"], "course_no": c["course_no"],
            "course_name": c["course_name"], "student_count": len(c["members"]),
            "has_flipclass": c["has_flipclass"], "major_code": c["major_code"]}


@api("GET", "/api_course/courses")
def courses(st, rq):
    sem, wanted = rq.semester(), rq.json_list("course_no_list")
    return ok([course_obj(c) for no, c in sorted(st.my_courses(rq).items())
               if st.in_semester(c, sem) and (wanted is None or no in wanted)])


@api("POST", "/api_course/major")
def join_course(st, rq):
    code = rq.b64("major_code").strip().lower()
    course = next((c for c in st.courses.values() if c["major_code"].lower() == code), None)
    if course is None:
        raise Fail("error_param", error_code="data_not_found")
    me = rq.me["member_id"]
    if me in course["members"]:
        raise Fail("error_param", error_code="data_state_error")
    course["members"].append(me)
    st.add_notify(notify_type="course_add", course_no=course["course_no"], member_ids=[me],
                  sender_name=st.name(course["teacher"]), content="You joined %s." % course["course_name"])
    return ok(course_obj(course))


@api("GET", "/api_course/course_resources")
def course_resources(st, rq):
    mine, course_no = st.my_courses(rq), rq.int("course_no", 0)
    ids = rq.json_list("id_list")
    pairs = None if ids is None else {(i.get("course_no"), i.get("rid")) for i in ids if isinstance(i, dict)}
    return ok([{"course_no": r["course_no"], "rid": r["rid"], "rname": r["rname"], "create_dt": st.dt(r["create_dt"]),
                "owner_name": st.name(r["owner"]), "category": r["category"], "desc": r["desc"],
                "view_count": r["view_count"], "thumbnail": st.url(rq, r["thumbnail"])}
               for r in st.resources.values() if r["course_no"] in mine and course_no in (0, r["course_no"])
               and (pairs is None or (r["course_no"], r["rid"]) in pairs)])


@api("GET", "/api_course/announce_attach", binary=True)
def announce_attach(st, rq):
    announce_id = rq.int("announce_id")
    n = next((n for n in st.notifys if n.get("announce_id") == announce_id and st.sees(rq, n)), None)
    if n is None:
        raise Fail("fail", status=404)
    return st.blob(n.get("attach_file"))


# ---------------------------------------------------------------- exercises, scores, notes, test items

def my_exercises(st, rq):
    """The caller's exercises after the common filters (semester, course_no, extype, exno_list)."""
    mine, sem = st.my_courses(rq), rq.semester()
    course_no, extype, exnos = rq.int("course_no", -1), rq.params.get("extype", ""), rq.json_list("exno_list")
    return [ex for no, ex in sorted(st.exercises.items()) if ex["course_no"] in mine
            and st.in_semester(mine[ex["course_no"]], sem) and course_no in (-1, ex["course_no"])
            and extype in ("", ex["extype"]) and (exnos is None or no in exnos)]


def my_exercise(st, rq):
    ex = st.exercises.get(rq.int("ex_no"))
    if ex is None or ex["course_no"] not in st.my_courses(rq):
        raise Fail()
    return ex


@api("GET", "/api_exercise/exercises")
def exercises(st, rq):
    return ok([st.ex_obj(ex, rq.me["member_id"]) for ex in my_exercises(st, rq)])


@api("POST|PUT", "/api_exercise/exercise_answers")
def exercise_answers(st, rq):
    ex = my_exercise(st, rq)
    st.record_answers(ex, rq.me["member_id"], rq.json_list("answers") or [])
    score, right, _ = st.result(ex, rq.me["member_id"])
    return ok({"exno": ex["exno"], "my_score": score, "my_true_count": right, "total_score": st.total(ex)})


@api("GET", "/api_exercise/scores")
def scores(st, rq):
    me = rq.me["member_id"]
    listed = rq.has("exno_list")
    found = [ex for ex in my_exercises(st, rq) if listed or (me, ex["exno"]) in st.subs or ex["status"] != "O"]
    out = [st.score_obj(rq, ex) for ex in found]
    sort_type = rq.int("sort_type", 1)
    if sort_type in (1, 2):
        out.sort(key=lambda s: s["create_dt"]["date"], reverse=sort_type == 1)
    elif sort_type in (3, 4):
        out.sort(key=lambda s: s["my_score"], reverse=sort_type == 3)
    return ok(out)


@api("GET", "/api_exercise/score")
def score(st, rq):
    return ok([st.score_obj(rq, my_exercise(st, rq))])


@api("GET", "/api_exercise/notes")
def notes(st, rq):
    return ok([{"exno": ex["exno"], "exname": ex["exname"], "extype": ex["extype"], "course_no": ex["course_no"],
                "course_name": st.courses[ex["course_no"]]["course_name"],
                "teacher_name": st.name(st.courses[ex["course_no"]]["teacher"]),
                "ex_note_name": ex["note"]["name"], "ex_note_type": ex["note"]["type"], "create_dt": st.dt(ex["create_dt"])}
               for ex in my_exercises(st, rq) if ex.get("note")])


@api("GET", "/api_exercise/cloudases")
def cloudases(st, rq):
    me = rq.me["member_id"]
    return ok([{"exno": ex["exno"], "extype": ex["extype"], "exname": ex["exname"], "create_dt": st.dt(ex["create_dt"])}
               for ex in my_exercises(st, rq) if ex.get("cloudas") and (me, ex["exno"]) in st.subs])


@api("GET", "/api_exercise/testiteminfos")
def test_items(st, rq):
    if rq.params.get("is_correct") == "F":                  # remedy search: the caller's wrong answers
        keyword = b64text(rq.params["keyword"]).casefold() if rq.has("keyword") else ""
        flags = [(k, rq.params.get(p)) for k, p in (("major_tag", "is_major"), ("know_tag", "is_know"))]
        out = []
        for ex in my_exercises(st, rq):
            if (rq.me["member_id"], ex["exno"]) not in st.subs:
                continue
            for it in ex["items"]:
                item = st.item_obj(rq, ex, it)
                if item["has_answer"] == "T" and item["my_is_correct"] == "F" and keyword in it["qsubject"].casefold() \
                        and all(v in (None, "", "F", "0") or item[k] == 1 for k, v in flags):
                    out.append(item)
        return ok(out)
    exes = [my_exercise(st, rq)] if rq.has("ex_no") else my_exercises(st, rq) if rq.has("exno_list") else None
    if exes is None:
        raise Fail()
    return ok([st.item_obj(rq, ex, it) for ex in exes for it in ex["items"]])


@api("PUT", "/api_exercise/major_tag")
def major_tag(st, rq):
    return set_tag(st, rq, "major_tag")


@api("PUT", "/api_exercise/know_tag")
def know_tag(st, rq):
    return set_tag(st, rq, "know_tag")


def set_tag(st, rq, tag):
    ex, idx, value = my_exercise(st, rq), rq.int("item_index"), rq.int(tag)
    if value not in (0, 1) or idx not in {it["item_index"] for it in ex["items"]}:
        raise Fail()
    st.tags.setdefault((rq.me["member_id"], ex["exno"], idx), {})[tag] = value
    return ok()


@api("GET", "/api_exercise/exercise_file", auth=False, binary=True)
def exercise_file(st, rq):
    ex = st.exercises.get(rq.int("ex_no"))
    return st.blob(ex and ex.get("file"))


@api("GET", "/api_exercise/score_file", auth=False, binary=True)
def score_file(st, rq):
    ex, member_id, kind = st.exercises.get(rq.int("ex_no")), rq.int("member_id"), rq.params.get("type", "")
    if ex is None or (kind != "note" and (member_id, ex["exno"]) not in st.subs):
        raise Fail("fail", status=404)
    if kind == "note":
        return st.blob((ex.get("note") or {}).get("file"))
    if kind in ("omr", "cloudas"):
        return st.blob(ex.get(kind))
    raise Fail("error_param", status=404)


@api("GET", "/api_exercise/testiteminfo_file", auth=False, binary=True)
def remedy_file(st, rq):
    remedy = st.remedies.get(rq.int("remedy_id"))
    return st.blob(remedy and remedy.get("file"))


# ---------------------------------------------------------------- homework

@api("GET", "/api_homework/homeworks")
def homeworks(st, rq):
    mine, sem = st.my_courses(rq), rq.semester()
    wanted, course_no = rq.json_list("homework_no_list"), rq.int("course_no", -1)
    out = [st.hw_obj(rq, h) for no, h in sorted(st.homeworks.items()) if h["course_no"] in mine
           and st.in_semester(mine[h["course_no"]], sem) and course_no in (-1, h["course_no"])
           and (wanted is None or no in wanted) and rq.params.get("status", "") in ("", h["status"])]
    return ok([h for h in out if rq.params.get("my_has_complete", "") in ("", h["my_has_complete"])])


@api("GET", "/api_homework/results")
def homework_results(st, rq):
    h, me = st.my_homework(rq), rq.me["member_id"]
    members = st.courses[h["course_no"]]["members"] if h["can_view_other"] == "T" else [me]
    out = []
    for m in members:
        r = h["results"].get(m, {})
        done = bool(r.get("complete_dt"))
        out.append({"member_id": m, "real_name": st.name(m), "seat_no": st.students[m]["seat_no"], "has_complete": tf(done),
                    "upload_filename": r.get("upload_filename", ""), "url": r.get("url", ""),
                    "online_desc": r.get("online_desc", ""),
                    "my_can_grade": tf(done and m != me and h["can_grade_other"] == "T"),
                    "my_grade_other": r.get("grades", {}).get(me, 0), "view_display_type": h["other_display_type"],
                    "grade_display_type": h["other_display_type"], "complete_dt": st.dt(r.get("complete_dt"))})
    return ok(out)


@api("GET", "/api_homework/attach_target", binary=True)
def homework_attach(st, rq):
    h = st.my_homework(rq)
    if not h["attach_list"]:
        raise Fail("fail", status=404)
    return st.blob(h["attach_list"][0].get("file"))


@api("GET", "/api_homework/result_upload", binary=True)
def homework_result_file(st, rq):
    h, target = st.my_homework(rq), rq.int("target_member_id")
    if target != rq.me["member_id"] and h["can_view_other"] != "T":
        raise Fail("not_authorized", status=403)
    r = h["results"].get(target, {})
    return st.blob(r.get("file"))


@api("PUT|POST", "/api_homework/result_upload")
def homework_upload(st, rq):
    _, filename, data = rq.upload()
    name = st.store_upload("homework", rq.me["member_id"], filename, data)
    return st.hand_in(rq, (1, 5, 6), file=name, upload_filename=filename)


@api("PUT", "/api_homework/result_url")
def homework_url(st, rq):
    return st.hand_in(rq, (3,), url=rq.b64("url"))


@api("PUT", "/api_homework/result_online_desc")
def homework_desc(st, rq):
    return st.hand_in(rq, (4,), online_desc=rq.b64("online_desc"))


@api("PUT", "/api_homework/grade_other")
def homework_grade(st, rq):
    h, target, star = st.my_homework(rq), rq.int("target_member_id"), rq.int("grade_star")
    r = h["results"].get(target)
    if h["can_grade_other"] != "T" or target == rq.me["member_id"] or not (r and r.get("complete_dt")) or not 1 <= star <= 5:
        raise Fail()
    r.setdefault("grades", {})[rq.me["member_id"]] = star
    return ok()


# ---------------------------------------------------------------- films

def my_film(st, rq):
    rid = rq.int("rid")
    res = st.resources.get(rid)
    if rid not in st.films or res is None or res["course_no"] not in st.my_courses(rq):
        raise Fail()
    return rid, st.films[rid], res


@api("GET", "/api_movie/movie")
def movie(st, rq):
    rid, film, res = my_film(st, rq)
    me = rq.me["member_id"]
    return ok({"status": film["status"], "player_type": film["player_type"], "video_data": {
        "rid": rid, "user_id_level": film["user_id_level"],
        "update_url": rq.base + API + "/api_movie/update_player_marker",
        "delete_url": rq.base + API + "/api_movie/delete_player_marker",
        "info": dict(film["info"], thumbnail=st.url(rq, res["thumbnail"])),
        "source": {"url": st.url(rq, res["video"]), "title": res["rname"]},
        "indexes": film["indexes"], "students": [{"id": me, "irs": []}],
        "marker": film["markers"].get(me, [])}})


@api("POST", "/api_movie/update_player_marker")
def add_marker(st, rq):
    rid, film, _ = my_film(st, rq)
    marker = {"marker_time": rq.int("marker_time"), "marker_type": rq.int("marker_type", 0)}
    markers = film["markers"].setdefault(rq.me["member_id"], [])
    if marker not in markers:
        markers.append(marker)
    return ok({"rid": rid, "marker": markers})


@api("POST", "/api_movie/delete_player_marker")
def delete_marker(st, rq):
    rid, film, _ = my_film(st, rq)
    marker = {"marker_time": rq.int("marker_time"), "marker_type": rq.int("marker_type", 0)}
    markers = film["markers"].get(rq.me["member_id"], [])
    if marker not in markers:
        raise Fail("fail", error_code="data_not_found")
    markers.remove(marker)
    return ok({"rid": rid, "marker": markers})


# ---------------------------------------------------------------- flipped class

@api("GET", "/api_course/flipclass_outline_summarys")
def outline_summaries(st, rq):
    mine, course_no, ids = st.my_courses(rq), rq.int("course_no", -1), rq.json_list("outline_id_list")
    found = [o for o in st.outlines.values() if o["course_no"] in mine and (
        o["id"] in ids if ids is not None else o["parent"] is None and course_no in (-1, o["course_no"]))]
    return ok([st.outline_obj(rq, o, False) for o in sorted(found, key=lambda o: (o["course_no"], o["order"], o["id"]))])


@api("GET", "/api_course/flipclass_outline")
def outline_detail(st, rq):
    o = st.outlines.get(rq.int("outline_id"))
    if o is None or o["course_no"] not in st.my_courses(rq):
        raise Fail()
    return ok(st.outline_obj(rq, o, True))


@api("POST|PUT", "/api_course/flipclass_resource_readflag")
def read_flag(st, rq):
    r, o = st.my_outline_part(rq, st.lres, "resource_id")
    me, flag = rq.me["member_id"], rq.int("read_flag", 1)
    if flag:
        r["done"].setdefault(me, st.now())
    else:
        r["done"].pop(me, None)
    return st.feedback(rq, o, "R", learn_resource=st.resource_obj(rq, r))


@api("PUT|POST", "/api_course/flipclass_target_reply")
def target_reply(st, rq):
    t, o = st.my_outline_part(rq, st.ltgt, "target_id")
    text = rq.b64("content").strip()
    if "exno" in t or not text:
        raise Fail()
    t["done"][rq.me["member_id"]] = dict(t["done"].get(rq.me["member_id"], {}), dt=st.now(), reply=text)
    return st.feedback(rq, o, "T", learn_target=st.target_obj(rq, t))


@api("PUT|POST", "/api_course/flipclass_target_file")
def target_file(st, rq):
    t, o = st.my_outline_part(rq, st.ltgt, "target_id")
    if "exno" in t:
        raise Fail()
    _, filename, data = rq.upload()
    name = st.store_upload("target", rq.me["member_id"], filename, data)
    t["done"][rq.me["member_id"]] = dict(t["done"].get(rq.me["member_id"], {}), dt=st.now(), file=name, upload_name=filename)
    return st.feedback(rq, o, "T", learn_target=st.target_obj(rq, t))


@api("PUT|POST", "/api_course/flipclass_target_exam")
def target_exam(st, rq):
    t, o = st.my_outline_part(rq, st.ltgt, "target_id")
    if "exno" not in t:
        raise Fail()
    if t["type"] == "4" and st.target_done(t, rq.me["member_id"]):
        raise Fail("fail", error_code="data_state_error")
    st.record_answers(st.exercises[t["exno"]], rq.me["member_id"], rq.json_list("answers") or [])
    return st.feedback(rq, o, "T", learn_target=st.target_obj(rq, t))


def my_subject(st, rq, owner_only=False):
    s, _ = st.my_outline_part(rq, st.subjects, "subject_id")
    if owner_only and s["member_id"] != rq.me["member_id"]:
        raise Fail("not_authorized")
    return s


@api("POST", "/api_course/flipclass_forum_subject")
def add_subject(st, rq):
    o = st.outlines.get(rq.int("outline_id"))
    text = rq.b64("content").strip()
    if o is None or o["course_no"] not in st.my_courses(rq) or o["can_forum"] != "T" or not text:
        raise Fail()
    s = {"subject_id": next(st.next_id), "outline": o["id"], "member_id": rq.me["member_id"], "create_dt": st.now(),
         "content": text, "likes": [], "reports": [], "replies": []}
    o["subjects"].append(s)
    st.subjects[s["subject_id"]] = s
    return st.forum_reply(rq, s, "S")


@api("PUT", "/api_course/flipclass_forum_subject")
def edit_subject(st, rq):
    s, text = my_subject(st, rq, owner_only=True), rq.b64("content").strip()
    if not text:
        raise Fail()
    s["content"] = text
    return st.forum_reply(rq, s, "S")


@api("DELETE", "/api_course/flipclass_forum_subject")
def delete_subject(st, rq):
    s = my_subject(st, rq, owner_only=True)
    st.outlines[s["outline"]]["subjects"].remove(s)
    del st.subjects[s["subject_id"]]
    for rp in s["replies"]:
        del st.replies[rp["reply_id"]]
    return ok()        # no data: the client then deletes the subject from its cache


@api("POST|DELETE", "/api_course/flipclass_forum_subject_like")
def like_subject(st, rq):
    s, me = my_subject(st, rq), rq.me["member_id"]
    if me in s["likes"]:
        s["likes"].remove(me)          # POST toggles ("add or cancel"), DELETE clears
    elif rq.method == "POST":
        s["likes"].append(me)
    return st.forum_reply(rq, s, "S")


@api("POST", "/api_course/flipclass_forum_subject_report")
def report_subject(st, rq):
    s, me = my_subject(st, rq), rq.me["member_id"]
    if me in s["reports"]:
        s["reports"].remove(me)
    elif s["member_id"] != me:
        s["reports"].append(me)
    else:
        raise Fail()
    return st.forum_reply(rq, s, "S")


@api("POST", "/api_course/flipclass_forum_reply")
def add_reply(st, rq):
    s, text = my_subject(st, rq), rq.b64("content").strip()
    if not text:
        raise Fail()
    rp = {"reply_id": next(st.next_id), "subject": s["subject_id"], "member_id": rq.me["member_id"],
          "create_dt": st.now(), "content": text}
    s["replies"].append(rp)
    st.replies[rp["reply_id"]] = rp
    return st.forum_reply(rq, s, "R", rp)


def my_reply(st, rq):
    rp, _ = st.my_outline_part(rq, st.replies, "reply_id")
    if rp["member_id"] != rq.me["member_id"]:
        raise Fail("not_authorized")
    return rp, st.subjects[rp["subject"]]


@api("PUT", "/api_course/flipclass_forum_reply")
def edit_reply(st, rq):
    (rp, s), text = my_reply(st, rq), rq.b64("content").strip()
    if not text:
        raise Fail()
    rp["content"] = text
    return st.forum_reply(rq, s, "R", rp)


@api("DELETE", "/api_course/flipclass_forum_reply")
def delete_reply(st, rq):
    rp, s = my_reply(st, rq)
    s["replies"].remove(rp)
    del st.replies[rp["reply_id"]]
    return st.forum_reply(rq, s, "R")


# ---------------------------------------------------------------- the staff side: new notifications and their push

def push_text(st, n):
    """The push message of a notification: where it comes from, and what it says."""
    where = st.courses[n["course_no"]]["course_name"] if n.get("course_no") else n.get("sender_name", "")
    what = next((n[k] for k in ("content", "ex_name", "homework_title", "rname", "file_name") if n.get(k)), n["notify_type"])
    return "%s: %s" % (where, what)


def amqp_publish(url, exchange, routing_key, body):
    """Publishes one message over AMQP 0-9-1 (PLAIN login, vhost "/"), then closes the connection."""
    u = urlsplit(url)
    sock = socket.create_connection((u.hostname or "127.0.0.1", u.port or 5672), timeout=10)

    def shortstr(text):
        raw = text.encode("utf-8")
        return struct.pack("B", len(raw)) + raw

    def send(kind, payload, channel=1):
        sock.sendall(struct.pack(">BHI", kind, channel, len(payload)) + payload + b"\xce")

    def method(channel, cls, mth, args=b""):
        send(1, struct.pack(">HH", cls, mth) + args, channel)

    def expect(cls, mth):
        while True:
            head = b""
            while len(head) < 7:
                chunk = sock.recv(7 - len(head))
                if not chunk:
                    raise IOError("the broker closed the connection")
                head += chunk
            kind, _, size = struct.unpack(">BHI", head)
            payload = b""
            while len(payload) < size + 1:
                payload += sock.recv(size + 1 - len(payload))
            if kind == 1 and struct.unpack(">HH", payload[:4]) == (cls, mth):
                return payload[4:-1]
            if kind == 1 and struct.unpack(">HH", payload[:4]) in ((10, 50), (20, 40)):
                raise IOError("the broker refused: %r" % payload[6:-1])

    try:
        sock.sendall(b"AMQP\x00\x00\x09\x01")
        expect(10, 10)                                            # Connection.Start
        login = b"\x00" + unquote(u.username or "guest").encode() + b"\x00" + unquote(u.password or "guest").encode()
        method(0, 10, 11, struct.pack(">I", 0) + shortstr("PLAIN") + struct.pack(">I", len(login)) + login + shortstr("en_US"))
        channel_max, frame_max, _ = struct.unpack(">HIH", expect(10, 30))   # Connection.Tune
        method(0, 10, 31, struct.pack(">HIH", channel_max, frame_max, 0))
        method(0, 10, 40, shortstr("/") + shortstr("") + b"\x00")        # Connection.Open
        expect(10, 41)
        method(1, 20, 10, shortstr(""))                           # Channel.Open
        expect(20, 11)
        # the exchange as the app declares it: topic, durable
        method(1, 40, 10, struct.pack(">H", 0) + shortstr(exchange) + shortstr("topic") + b"\x02" + struct.pack(">I", 0))
        expect(40, 11)
        method(1, 60, 40, struct.pack(">H", 0) + shortstr(exchange) + shortstr(routing_key) + b"\x00")  # Basic.Publish
        raw = body.encode("utf-8")
        send(2, struct.pack(">HHQH", 60, 0, len(raw), 0))         # content header, no properties
        send(3, raw)
        method(0, 10, 50, struct.pack(">H", 200) + shortstr("") + struct.pack(">HH", 0, 0))  # Connection.Close
        expect(10, 51)
    finally:
        sock.close()


def admin(st, method, path, body):
    if method == "POST" and path == "/admin/notify":
        if not isinstance(body, dict) or not body.get("notify_type"):
            raise Fail()
        push = body.pop("push", True)
        st.add_notify(**body)
        n = st.notifys[-1]
        members = n.get("member_ids") or [m for m in st.students
                                            if not n.get("course_no") or m in st.courses[n["course_no"]]["members"]]
        devices = [(d_id, d) for d_id, d in st.devices.items() if d["member_id"] in members]
        setting = st.d["message_setting"]
        text = push_text(st, n)
        gcm = []
        if not push:
            pass
        elif setting.get("notify_type") == "amqp":
            for login_id in sorted({st.students[d["member_id"]]["login_id"] for _, d in devices}):
                amqp_publish(setting["amqp_url"], "ns_ex_sending",
                             "%s.aclassone_student.%s.notify" % (setting["amqp_routing"], login_id), json.dumps(text))
        elif setting.get("notify_type") == "gcm":
            gcm = [{"to": d_id, "data": {"message": text}} for d_id, _ in devices]
            for message in gcm if GCM_URL else []:
                urlopen(Request(GCM_URL, json.dumps(message).encode("utf-8"), {"Content-Type": "application/json"}), timeout=10).close()
        return ok({"notify_id": n["notify_id"], "message": text, "gcm": gcm})
    if method == "PUT" and path == "/admin/data":
        if not isinstance(body, dict):
            raise Fail()
        st.d.update(body)
        return ok()
    if method == "GET" and path == "/admin/devices":
        return ok([dict(d, device_id=d_id) for d_id, d in st.devices.items()])
    raise Fail("not_valid_api", status=404)


# ---------------------------------------------------------------- HTTP

def dispatch(st, method, path, params, files, headers, base):
    """(HTTP status, JSON body or Blob) for one request."""
    if method == "GET" and path.startswith("/Sso/sso_auth/validate/"):
        parts = path[len("/Sso/sso_auth/validate/"):].split("/")
        return 200, login(st, *parts) if len(parts) == 2 else {"result": "error_param"}
    if method == "GET" and path == "/Sso/sso_auth/validate" and "tmid_ticket" in params:
        return 200, ticket_login(st, params.get("tmid_account", ""), params["tmid_ticket"])
    if method == "GET" and path.startswith("/files/"):
        data = st.read_file(unquote(path[len("/files/"):]))
        return (200, Blob(data, path)) if data is not None else (404, {"result": "fail"})
    route = ROUTES.get((method, path))
    if route is None:
        return 404, {"result": "not_valid_api"}
    handler, auth, binary = route
    rq = Rq(method, params, files, base)
    try:
        if auth:
            rq.me = st.check_jwt(headers.get("Ies-jwt", ""))
            if rq.me is None and path == API + "/api_course/major" and "tmid_ticket" in params:
                # Joining a course of another station: the account and its ticket stand for the token.
                rq.me = ticket_student(st, params.get("tmid_account", ""), params["tmid_ticket"])
            if rq.me is None:
                raise Fail("not_authorized", status=401 if binary else 200)
        return 200, handler(st, rq)
    except Fail as f:
        return (400 if binary and f.status == 200 else f.status), f.body


class Handler(BaseHTTPRequestHandler):
    server_version = "IESStandIn/1.0"
    store = None
    verbose = False

    def parse_request(self):
        # The client may send raw JSON (spaces included) in a query string; rejoin such a
        # request line so the path survives.
        words = self.raw_requestline.decode("latin-1").rstrip("\r\n").split(" ")
        if len(words) > 3 and words[-1].startswith("HTTP/"):
            self.raw_requestline = (" ".join([words[0], "%20".join(words[1:-1]), words[-1]]) + "\r\n").encode("latin-1")
        return super().parse_request()

    def _body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            chunks = []
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return b"".join(chunks)
                chunks.append(self.rfile.read(size))
                self.rfile.readline()
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length else b""

    def _serve(self):
        url = urlsplit(self.path)
        body = self._body()
        params, files = parse_params(url.query), []
        content_type = self.headers.get("Content-Type", "")
        if content_type.lower().startswith("multipart/"):
            fields, files = parse_multipart(content_type, body)
            params.update(fields)
        elif body:
            params.update(parse_params(body.decode("utf-8", "replace")))
        base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1])
        with LOCK:
            if url.path.startswith("/admin/"):
                try:
                    status, reply = 200, admin(self.store, self.command, url.path.rstrip("/"), json.loads(body or b"null"))
                except ValueError:
                    status, reply = 200, {"result": "error_param"}
                except Fail as f:
                    status, reply = f.status, f.body
                except (IOError, OSError) as e:
                    status, reply = 502, {"result": "fail", "error": str(e)}
            else:
                status, reply = dispatch(self.store, self.command, url.path.rstrip("/") or "/", params, files,
                                         self.headers, base)
        if isinstance(reply, Blob):
            payload = reply.data
            content_type = mimetypes.guess_type(reply.name or "")[0] or "application/octet-stream"
        else:
            payload = json.dumps(prune(reply), ensure_ascii=False).encode("utf-8")
            content_type = "application/json; charset=utf-8"
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    do_GET = do_POST = do_PUT = do_DELETE = _serve

    def log_message(self, fmt, *args):
        if self.verbose:
            sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the school's IES server (see the module docstring).")
    ap.add_argument("--port", type=int, default=8081, help="port on 127.0.0.1; 0 picks a free one")
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"), help="the school's data file")
    ap.add_argument("--verbose", action="store_true", help="log each request on stderr")
    ap.add_argument("--core-url", default="http://127.0.0.1:8082", help="the core-service stand-in, for ticket sign-in")
    ap.add_argument("--gcm-url", default="", help="GCM's send endpoint, for notify_type gcm")
    args = ap.parse_args()
    with open(args.data, encoding="utf-8") as f:
        data = json.load(f)
    files_dir = os.path.join(os.path.dirname(os.path.abspath(args.data)), "files")
    Handler.store = Store(data, files_dir if os.path.isdir(files_dir) else os.path.join(HERE, "files"))
    Handler.verbose = args.verbose
    global CORE_URL, GCM_URL
    CORE_URL = args.core_url.rstrip("/")
    GCM_URL = args.gcm_url
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Local stand-in for the customer backend ("proxy") that the app's ProxyApi talks to (the real
backend is not reachable here). It serves the events of proxy_data.json to the users of the
single sign-on (stubs/signin): each call carries the headers X-SSO-Id (the user id) and
X-SSO-Token (the sign-on JWT, whose sub must be that id and whose exp must not have passed; its
signature belongs to the provider and is not checked here).

  POST /{version}/events/{event}/contact-me  {"data": {"objId", "subtype", "interest": {"reason"}}}
       -> 201 {"message", "id"}; the request is recorded (kept in memory, printed)
  POST /{version}/events/{event}/favorites   {"items": [{"type", "serial", "active"}]}
       -> {"message", "items", "status": 200}: the sent items merged into the user's (the sent
          state wins), all of the user's items answered
  GET  /events/{event}/surveys
       -> {"data": {"surveys": [{"name", "status": "completed"|"pending", "url"}]}}: the event's
          surveys, completed for the user as the data file or /complete says
  GET  /events/{event}/surveys/{id}/complete?user=ID  marks a survey answered (as the survey page would)

Missing or wrong SSO headers give 401; an event without a cluster group gives
404 {"error": "missing_cluster_group"}; other errors 400/404 {"error", "message"}.

Run: python3 stubs/proxy/proxy_server.py --port 8093
"""
import argparse
import base64
import json
import os
import re
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "proxy_data.json")


def claims(token):
    try:
        payload = token.split(".")[1]
        return json.loads(base64.urlsafe_b64decode(payload + "=" * (-len(payload) % 4)))
    except (IndexError, ValueError):
        return None


class Handler(BaseHTTPRequestHandler):
    data = {}
    contacts = []

    def answer(self, code, body):
        raw = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def error(self, code, error, message):
        self.answer(code, {"error": error, "message": message})

    def user(self):
        user_id, token = self.headers.get("X-SSO-Id"), self.headers.get("X-SSO-Token")
        sent = claims(token or "")
        if not user_id or not sent or sent.get("sub") != user_id or sent.get("exp", 0) < time.time():
            return None
        return self.data["users"].setdefault(user_id, {"favorites": [], "completed_surveys": []})

    def event(self, code):
        event = self.data["events"].get(code)
        return event if event and event.get("cluster_group") else None

    def dispatch(self, method):
        path = urlparse(self.path).path
        routes = [("POST", r"/[^/]+/events/([^/]+)/contact-me", self.contact_me),
                  ("POST", r"/[^/]+/events/([^/]+)/favorites", self.favorites),
                  ("GET", r"/events/([^/]+)/surveys", self.surveys),
                  ("GET", r"/events/([^/]+)/surveys/([^/]+)/complete", self.complete)]
        for verb, pattern, handler in routes:
            match = re.fullmatch(pattern, path)
            if verb == method and match:
                event = self.event(match.group(1))
                if event is None:
                    return self.error(404, "missing_cluster_group", f"No cluster group for event {match.group(1)}")
                return handler(event, *match.groups()[1:])
        self.error(404, "not_found", path)

    def body(self):
        try:
            return json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        except ValueError:
            return None

    def contact_me(self, event):
        user, sent = self.user(), self.body()
        if user is None:
            return self.error(401, "unauthorized", "Unknown or expired sign-on")
        data = (sent or {}).get("data") or {}
        if not data.get("objId"):
            return self.error(400, "bad_request", "data.objId is required")
        record = {"id": len(self.contacts) + 1, "user": self.headers["X-SSO-Id"], "obj_id": data["objId"],
                  "subtype": data.get("subtype"), "reason": (data.get("interest") or {}).get("reason")}
        self.contacts.append(record)
        print("contact request", json.dumps(record), flush=True)
        self.answer(201, {"message": "Contact request recorded.", "id": record["id"]})

    def favorites(self, event):
        user, sent = self.user(), self.body()
        if user is None:
            return self.error(401, "unauthorized", "Unknown or expired sign-on")
        if not isinstance((sent or {}).get("items"), list):
            return self.error(400, "bad_request", "items is required")
        merged = {(f["type"], f["serial"]): f for f in user["favorites"]}
        for item in sent["items"]:
            merged[(item["type"], item["serial"])] = {"type": item["type"], "serial": item["serial"],
                                                      "active": bool(item["active"])}
        user["favorites"] = list(merged.values())
        self.answer(200, {"message": "Favorites merged.", "items": user["favorites"], "status": 200})

    def surveys(self, event):
        user = self.user()
        if user is None:
            return self.error(401, "unauthorized", "Unknown or expired sign-on")
        self.answer(200, {"data": {"surveys": [
            {"name": s["name"], "url": s["url"],
             "status": "completed" if s["id"] in user["completed_surveys"] else "pending"}
            for s in event["surveys"]]}})

    def complete(self, event, survey_id):
        user_id = parse_qs(urlparse(self.path).query).get("user", [""])[0]
        user = self.data["users"].setdefault(user_id, {"favorites": [], "completed_surveys": []})
        if survey_id not in [s["id"] for s in event["surveys"]]:
            return self.error(404, "not_found", f"No survey {survey_id}")
        if survey_id not in user["completed_surveys"]:
            user["completed_surveys"].append(survey_id)
        self.answer(200, {"message": "Survey completed."})

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8093)
    args = parser.parse_args()
    with open(DATA) as f:
        Handler.data = json.load(f)
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Local stand-in for the attendee server that the base app's AttendeeApi talks to (the real
server is not reachable here). It keeps the attendees of attendee_data.json in memory:

  POST /auth/login    {"username", "password"} -> {"attendee_id", "access_token", "refresh_token", "expires_in"}
  POST /auth/refresh  {"refresh_token"}        -> the same, with new tokens (the old refresh token is spent)
  GET  /profile       (Authorization: Bearer)  -> the attendee's profile
  PUT  /profile       (Authorization: Bearer)  {fields} -> stores the fields, answers the whole profile

Wrong credentials or an unknown refresh token give 401; a missing, unknown or expired access
token gives 401 too. Tokens live --token-lifetime seconds.

Run: python3 stubs/attendee/attendee_server.py --port 8090 [--token-lifetime 3600]
"""
import argparse
import json
import os
import secrets
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "attendee_data.json")


class Store:
    def __init__(self, attendees, lifetime):
        self.attendees = {a["id"]: a for a in attendees}
        self.lifetime = lifetime
        self.access = {}   # token -> (attendee id, expiry)
        self.refresh = {}  # token -> attendee id

    def issue(self, attendee_id):
        access, refresh = secrets.token_hex(16), secrets.token_hex(16)
        self.access[access] = (attendee_id, time.time() + self.lifetime)
        self.refresh[refresh] = attendee_id
        return {"attendee_id": attendee_id, "access_token": access, "refresh_token": refresh,
                "expires_in": self.lifetime}

    def attendee_of(self, header):
        token = (header or "").removeprefix("Bearer ")
        attendee_id, expiry = self.access.get(token, (None, 0))
        return self.attendees[attendee_id] if attendee_id and expiry > time.time() else None


class Handler(BaseHTTPRequestHandler):
    store = None

    def answer(self, code, body=None):
        data = json.dumps(body if body is not None else {"error": code}).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(length) or b"{}")

    def do_POST(self):
        sent = self.body()
        if self.path == "/auth/login":
            match = [a for a in self.store.attendees.values()
                     if a["username"] == sent.get("username") and a["password"] == sent.get("password")]
            return self.answer(200, self.store.issue(match[0]["id"])) if match else self.answer(401)
        if self.path == "/auth/refresh":
            attendee_id = self.store.refresh.pop(sent.get("refresh_token"), None)
            return self.answer(200, self.store.issue(attendee_id)) if attendee_id else self.answer(401)
        self.answer(404)

    def do_GET(self):
        if self.path != "/profile":
            return self.answer(404)
        attendee = self.store.attendee_of(self.headers.get("Authorization"))
        self.answer(200, attendee["profile"]) if attendee else self.answer(401)

    def do_PUT(self):
        if self.path != "/profile":
            return self.answer(404)
        attendee = self.store.attendee_of(self.headers.get("Authorization"))
        if not attendee:
            return self.answer(401)
        attendee["profile"].update(self.body())
        self.answer(200, attendee["profile"])


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8090)
    parser.add_argument("--token-lifetime", type=int, default=3600)
    args = parser.parse_args()
    with open(DATA) as f:
        Handler.store = Store(json.load(f)["attendees"], args.token_lifetime)
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()

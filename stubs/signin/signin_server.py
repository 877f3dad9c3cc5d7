#!/usr/bin/env python3
"""Local stand-in for the identity provider (Okta or the customer's single sign-on) whose page the
app's external sign-in opens (AttendeeApiWithExternalAuth); the real provider is not reachable
here. It signs in the users of signin_data.json:

  GET  /authorize?redirect_uri=U  -> a page with a username/password form
  POST /authorize (form: username, password, redirect_uri)
       -> 302 to U?token=JWT&user_id=ID&expires_in=S for a known user, else 401 and the form again

The JWT is signed with HS256 under this server's own secret; its claims are sub, name, email,
iat and exp. Tokens live --token-lifetime seconds.

Run: python3 stubs/signin/signin_server.py --port 8091 [--token-lifetime 3600]
"""
import argparse
import base64
import hashlib
import hmac
import html
import json
import os
import secrets
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlparse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "signin_data.json")
SECRET = secrets.token_bytes(32)


def b64(data):
    return base64.urlsafe_b64encode(data).rstrip(b"=").decode()


def jwt(claims):
    head = b64(json.dumps({"alg": "HS256", "typ": "JWT"}).encode()) + "." + b64(json.dumps(claims).encode())
    return head + "." + b64(hmac.new(SECRET, head.encode(), hashlib.sha256).digest())


class Handler(BaseHTTPRequestHandler):
    users = []
    lifetime = 3600

    def form(self, code, redirect_uri):
        page = ("<html><body><form method='post' action='/authorize'>"
                "<input name='username'><input name='password' type='password'>"
                f"<input type='hidden' name='redirect_uri' value='{html.escape(redirect_uri)}'>"
                "<button>Sign in</button></form></body></html>").encode()
        self.send_response(code)
        self.send_header("Content-Type", "text/html")
        self.send_header("Content-Length", str(len(page)))
        self.end_headers()
        self.wfile.write(page)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/authorize":
            return self.send_error(404)
        self.form(200, parse_qs(url.query).get("redirect_uri", [""])[0])

    def do_POST(self):
        if urlparse(self.path).path != "/authorize":
            return self.send_error(404)
        sent = {k: v[0] for k, v in parse_qs(self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()).items()}
        user = next((u for u in self.users
                     if u["username"] == sent.get("username") and u["password"] == sent.get("password")), None)
        if user is None:
            return self.form(401, sent.get("redirect_uri", ""))
        now = int(time.time())
        token = jwt({"sub": user["id"], "name": user["name"], "email": user["email"], "iat": now, "exp": now + self.lifetime})
        self.send_response(302)
        self.send_header("Location", sent["redirect_uri"] + "?" + urlencode(
            {"token": token, "user_id": user["id"], "expires_in": self.lifetime}))
        self.end_headers()


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8091)
    parser.add_argument("--token-lifetime", type=int, default=3600)
    args = parser.parse_args()
    with open(DATA) as f:
        Handler.users = json.load(f)["users"]
    Handler.lifetime = args.token_lifetime
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()

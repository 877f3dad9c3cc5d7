#!/usr/bin/env python3
"""A local stand-in for LinkedIn's OAuth 2.0 authorize/token endpoints and the People API profile
call that the app's LinkedInService makes (LinkedIn is not reachable here).

It answers from its data file (stubs/linkedin/linkedin_data.json: OAuth clients, token lifetime, the scope
each profile field needs, people) and from what it is sent:
  GET  /oauth/v2/authorization?response_type=code&client_id&redirect_uri&scope&state[&user=ID][&deny=1]
       redirects (302) to redirect_uri with a fresh one-use code and the given state; user picks
       the person (default: the first), deny=1 answers error=user_cancelled_authorize instead.
  POST /oauth/v2/accessToken  (form: grant_type=authorization_code with code and redirect_uri, or
       grant_type=refresh_token with refresh_token; client id/secret in the form or Basic auth)
       issues a new access token with expires_in and the refresh token; an unknown client is 401,
       an unknown or used code or an unknown refresh token 400 (invalid_grant).
  GET  /v1/people/~:(field,field,...)?format=json  with Authorization: Bearer TOKEN
       answers the token's person with the asked fields (camelCase keys, as LinkedIn's JSON);
       an unknown or expired token is 401, a field whose scope the token was not granted 403.
Run: python3 stubs/linkedin/linkedin_server.py --port 8090  (then the app's settings CONFIG_linkedin_authorize_url,
CONFIG_linkedin_token_url and CONFIG_linkedin_api_url point at http://HOST:8090/oauth/v2/authorization,
.../oauth/v2/accessToken and .../v1).
"""
import argparse, base64, json, os, re, secrets, time, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, urlencode, unquote

lock = threading.Lock()
codes, tokens, refresh_tokens = {}, {}, {}


def camel(field):
    head, *rest = field.split('-')
    return head + ''.join(part.capitalize() for part in rest)


class Handler(BaseHTTPRequestHandler):
    data = None

    def answer(self, status, body=None, headers=()):
        payload = json.dumps(body).encode() if body is not None else b''
        self.send_response(status)
        for name, value in headers:
            self.send_header(name, value)
        if body is not None:
            self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def client(self, form):
        client_id, secret = form.get('client_id'), form.get('client_secret')
        auth = self.headers.get('Authorization', '')
        if auth.startswith('Basic '):
            client_id, _, secret = base64.b64decode(auth[6:]).decode().partition(':')
        return next((c for c in self.data['clients']
                     if c['client_id'] == client_id and c['client_secret'] == secret), None)

    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == '/oauth/v2/authorization':
            return self.authorize(query)
        match = re.fullmatch(r'/v1/people/~:\((.*)\)', unquote(url.path))
        if match:
            return self.profile(match.group(1))
        self.answer(404, {'message': 'not found'})

    def do_POST(self):
        length = int(self.headers.get('Content-Length', 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()}
        if urlsplit(self.path).path != '/oauth/v2/accessToken':
            return self.answer(404, {'message': 'not found'})
        client = self.client(form)
        if client is None:
            return self.answer(401, {'error': 'invalid_client', 'error_description': 'unknown client'})
        with lock:
            if form.get('grant_type') == 'authorization_code':
                grant = codes.pop(form.get('code'), None)
                if grant is None or grant['client_id'] != client['client_id'] \
                        or grant['redirect_uri'] != form.get('redirect_uri'):
                    return self.answer(400, {'error': 'invalid_grant', 'error_description': 'unknown code'})
                refresh = secrets.token_urlsafe(24)
                refresh_tokens[refresh] = {'person': grant['person'], 'scope': grant['scope']}
            elif form.get('grant_type') == 'refresh_token':
                refresh = form.get('refresh_token')
                grant = refresh_tokens.get(refresh)
                if grant is None:
                    return self.answer(400, {'error': 'invalid_grant', 'error_description': 'unknown refresh token'})
            else:
                return self.answer(400, {'error': 'unsupported_grant_type'})
            lifetime = self.data.get('token_lifetime_seconds', 3600)
            access = secrets.token_urlsafe(24)
            tokens[access] = {'person': grant['person'], 'scope': grant['scope'], 'expires': time.time() + lifetime}
        self.answer(200, {'access_token': access, 'token_type': 'Bearer', 'expires_in': lifetime,
                          'refresh_token': refresh, 'scope': ' '.join(grant['scope'])})

    def authorize(self, query):
        if not any(c['client_id'] == query.get('client_id') for c in self.data['clients']) \
                or 'redirect_uri' not in query or query.get('response_type') != 'code':
            return self.answer(400, {'error': 'invalid_request'})
        people = self.data['people']
        person = next((p for p in people if p['id'] == query.get('user')), people[0])
        if query.get('deny'):
            answer = {'error': 'user_cancelled_authorize', 'error_description': 'The user cancelled'}
        else:
            code = secrets.token_urlsafe(16)
            with lock:
                codes[code] = {'person': person['id'], 'client_id': query['client_id'],
                               'redirect_uri': query['redirect_uri'], 'scope': query.get('scope', '').split()}
            answer = {'code': code}
        if 'state' in query:
            answer['state'] = query['state']
        separator = '&' if '?' in query['redirect_uri'] else '?'
        self.answer(302, headers=[('Location', query['redirect_uri'] + separator + urlencode(answer))])

    def profile(self, selector):
        auth = self.headers.get('Authorization', '')
        token = tokens.get(auth[7:]) if auth.startswith('Bearer ') else None
        if token is None or token['expires'] < time.time():
            return self.answer(401, {'errorCode': 0, 'message': 'Invalid access token.', 'status': 401})
        fields = [f.strip() for f in re.split(r',(?![^(]*\))', selector) if f.strip()]
        names = [re.split(r'[:(]', f)[0] for f in fields]
        missing = [n for n in names if self.data['field_scopes'].get(n, 'r_basicprofile') not in token['scope']]
        if missing:
            return self.answer(403, {'errorCode': 0, 'message': 'Not enough permissions to access: '
                                     + ','.join(missing), 'status': 403})
        person = next(p for p in self.data['people'] if p['id'] == token['person'])
        self.answer(200, {camel(n): person[n] for n in names if n in person})


def main():
    parser = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    parser.add_argument('--port', type=int, default=8090)
    parser.add_argument('--host', default='0.0.0.0')
    parser.add_argument('--data', default=os.path.join(os.path.dirname(os.path.abspath(__file__)), 'linkedin_data.json'))
    args = parser.parse_args()
    with open(args.data) as f:
        Handler.data = json.load(f)
    print(f'LinkedIn stand-in on http://{args.host}:{args.port}', flush=True)
    ThreadingHTTPServer((args.host, args.port), Handler).serve_forever()


if __name__ == '__main__':
    main()

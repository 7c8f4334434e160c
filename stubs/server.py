#!/usr/bin/env python3
"""Stand-in for the merchant's server, which can't be had here: the app's JSON API on
127.0.0.1, with its data in memory."""
import argparse
import json
import re
import secrets
from datetime import datetime
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl, urlparse

WALLETS = {"bkash": "bKash", "nagad": "Nagad", "16216": "Rocket", "upay": "Upay", "mcash": "mCash",
           "ok wallet": "OK Wallet", "tap": "Tap", "cellfin": "CellFin", "pathao": "Pathao Pay"}
AMOUNT = re.compile(r"(?:tk\.?|bdt|৳|amount:?)\s*(\d[\d,]*(?:\.\d+)?)", re.I)
TRX_ID = re.compile(r"(?:trx|txn|transaction)\s*id\s*[:#.]?\s*([a-z0-9]{6,})", re.I)
users, devices, transactions = {}, {}, {}


def handle(path, data):
    if path == "/api/login":
        if data.get("email") not in users or users[data["email"]] != data.get("password"):
            return 401, {"message": "Wrong email or password"}
        key = secrets.token_hex(16)
        devices[key] = {"email": data["email"], "status": "", "sms": []}
        return 200, {"device_key": key}
    device = devices.get(data.get("device_key"))
    if device is None:
        return 401, {"message": "Unknown device"}
    mine = transactions.setdefault(device["email"], [])
    if path == "/api/status":
        device["status"] = data.get("status", "")
        print("status", device["email"], device["status"], flush=True)
        return 200, {"ok": True}
    if path == "/api/sms":
        device["sms"].append(data)
        body, address = str(data.get("body", "")), str(data.get("address", "")).lower()
        amount, trx = AMOUNT.search(body), TRX_ID.search(body)
        mine.append({
            "amount": float(amount.group(1).replace(",", "")) if amount else 0,
            "status": 2 if amount and trx else 0,
            "type_label": next((n for k, n in WALLETS.items() if k in address), address),
            "created_at": datetime.fromtimestamp(int(data.get("timestamp", 0)) / 1000).strftime("%Y-%m-%d %H:%M:%S"),
            "trx_id": trx.group(1) if trx else ""})
        return 200, {"id": len(device["sms"])}
    if path == "/api/transactions":
        rows = [t for t in reversed(mine) if t["created_at"].startswith(data.get("date", ""))
                and str(t["status"]) == data.get("status", str(t["status"]))]
        return 200, sorted(rows, key=lambda t: t["created_at"], reverse=True)
    return 404, {"message": "Not found"}


class Api(BaseHTTPRequestHandler):
    def answer(self, data):
        code, reply = handle(urlparse(self.path).path, data)
        body = json.dumps(reply).encode()
        self.send_response(code)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.answer(dict(parse_qsl(urlparse(self.path).query)))

    def do_POST(self):
        self.answer(json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or "{}"))


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8000)
    parser.add_argument("--user", action="append", default=[])
    args = parser.parse_args()
    users.update(u.split(":", 1) for u in args.user)
    server = HTTPServer(("127.0.0.1", args.port), Api)
    print("listening on", server.server_port, flush=True)
    server.serve_forever()

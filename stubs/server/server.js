// Stands in for the Otter app's hosted backend and the outside servers the app calls, all on 127.0.0.1:
// Parse (https://api.parse.com/1/, a real parse-server on PostgreSQL), Nexmo Verify (api.nexmo.com),
// Facebook profile pictures (graph.facebook.com), the help API (http://velora.example), the Conference API
// (conference-api.example, conference.js), Stripe tokens (api.stripe.com, stripe.js) and NTP (UDP 123).
// Started by start.sh, which makes the certificate, the hosts file and the database first.
'use strict';
const fs = require('fs');
const path = require('path');
const http = require('http');
const https = require('https');
const dgram = require('dgram');
const crypto = require('crypto');
const express = require('express');
const Parse = require('parse/node').Parse;
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const STATE = process.env.OTTER_BACKEND_DIR || '/tmp/otter-backend';
const settings = require('./config.json');
process.chdir(STATE); // the files adapter keeps uploads under ./files

// Facebook login without Facebook: ParseFacebookUtils sends authData.facebook {id, access_token, expiration_date}.
const facebookAuth = {
  validateAuthData: (data) => (data && data.id && data.access_token) ? Promise.resolve()
    : Promise.reject(new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Facebook auth is invalid for this user.')),
  validateAppId: () => Promise.resolve(),
};

// Push without GCM: each push is recorded as a JSON line with the installations it reached.
const pushAdapter = {
  getValidPushTypes: () => ['android', 'ios'],
  send(body, installations, pushStatusId) {
    fs.appendFileSync(path.join(STATE, 'push.jsonl'), JSON.stringify({
      at: new Date().toISOString(), pushStatusId, data: body.data,
      installations: installations.map((i) => ({ objectId: i.objectId, installationId: i.installationId,
        user: i.user && i.user.objectId, channels: i.channels })),
    }) + '\n');
    return Promise.resolve(installations.map((i) => ({ transmitted: true,
      device: { deviceToken: i.deviceToken, deviceType: i.deviceType } })));
  },
};

// Email without a mail server: each email Parse sends (the verification link of a new address) is recorded as a
// JSON line in mail.jsonl.
const mailAdapter = {
  sendMail(mail) {
    fs.appendFileSync(path.join(STATE, 'mail.jsonl'), JSON.stringify(Object.assign({ at: new Date().toISOString() }, mail)) + '\n');
    return Promise.resolve();
  },
};

const parse = new ParseServer({
  databaseURI: 'postgres://parse:parsepw@127.0.0.1:' + (process.env.OTTER_PGPORT || '55432') + '/parse',
  appId: 'otterAppId',
  clientKey: 'otterClientKey',
  masterKey: 'otterMasterKey',
  serverURL: 'http://127.0.0.1:1337/1',
  publicServerURL: 'https://api.parse.com/1',
  cloud: path.join(__dirname, 'cloud.js'),
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'otter' }),
  auth: { facebook: { module: facebookAuth } },
  push: { adapter: pushAdapter },
  verifyUserEmails: true,
  appName: 'Otter',
  emailAdapter: mailAdapter,
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  encodeParseObjectInCloudFunction: true,
  enableInsecureAuthAdapters: false,
  logsFolder: path.join(STATE, 'logs'),
});

const app = express();
const hosts = {};
function host(name) {
  return (hosts[name] = express.Router());
}

// Nexmo Verify: a request makes a 4-digit code and logs the SMS it would send; a check compares it.
const verifications = {};
function nexmoAnswer(req, res, needed) {
  const q = req.query;
  const missing = ['api_key', 'api_secret'].concat(needed).filter((k) => !q[k]);
  if (missing.length) {
    res.json({ status: '2', error_text: 'Your request is incomplete and missing the mandatory parameter: ' + missing.join(', ') });
  } else if (q.api_key !== 'otterNexmoKey' || q.api_secret !== 'otterNexmoSecret') {
    res.json({ status: '4', error_text: 'Bad Credentials' });
  } else {
    return q;
  }
}
const nexmo = host('api.nexmo.com');
nexmo.all('/verify/json', (req, res) => {
  const q = nexmoAnswer(req, res, ['number', 'brand']);
  if (!q) return;
  if (!/^\d{8,15}$/.test(q.number)) return res.json({ status: '3', error_text: 'Invalid value for param: number' });
  if (settings.nexmoBlockedNumbers.indexOf(q.number) >= 0) {
    return res.json({ status: '7', error_text: 'The number you are trying to verify is blacklisted for verification' });
  }
  const requestId = crypto.randomBytes(16).toString('hex');
  const code = String(crypto.randomInt(10000)).padStart(4, '0');
  verifications[requestId] = { code, tries: 0 };
  fs.appendFileSync(path.join(STATE, 'nexmo-sms.log'), JSON.stringify({ at: new Date().toISOString(),
    number: q.number, sender: q.sender_id, request_id: requestId, code, text: 'Your ' + q.brand + ' code is ' + code }) + '\n');
  res.json({ request_id: requestId, status: '0' });
});
nexmo.all('/verify/check/json', (req, res) => {
  const q = nexmoAnswer(req, res, ['request_id', 'code']);
  if (!q) return;
  const v = verifications[q.request_id];
  if (!v) {
    return res.json({ request_id: q.request_id, status: '6', error_text: "The Nexmo platform was unable to process this message for the following reason: Request '" + q.request_id + "' was not found or it has been verified already." });
  }
  if (q.code === v.code) {
    delete verifications[q.request_id];
    return res.json({ request_id: q.request_id, event_id: crypto.randomBytes(16).toString('hex'), status: '0', price: '0.10000000', currency: 'EUR' });
  }
  if (++v.tries >= 3) {
    delete verifications[q.request_id];
    return res.json({ request_id: q.request_id, status: '17', error_text: 'The wrong code was provided too many times. Workflow terminated' });
  }
  res.json({ request_id: q.request_id, status: '16', error_text: 'The code provided does not match the expected value' });
});

// Facebook profile picture: a small image for any id.
const PICTURE = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPo2naNJMQwqmFUw/DVAACW7xYfoxGKoAAAAABJRU5ErkJggg==', 'base64');
host('graph.facebook.com').get('/:id/picture', (req, res) => res.type('png').send(PICTURE));

// Help API: the help topics as data.
host('velora.example').get('/help/topics', (req, res) => res.json({ topic: settings.helpTopics }));

// Conference API (conference.js, an Express router).
host('conference-api.example').use('/_ah/api/conference/v1', require('./conference'));

// Stripe's token API (stripe.js, an Express router).
host('api.stripe.com').use(require('./stripe'));

app.use((req, res, next) => {
  const router = hosts[req.hostname];
  if (router) router(req, res, next); else next();
});
app.use('/1', parse.app);
app.use((req, res) => res.status(404).json({ error: 'not found: ' + req.hostname + req.path }));

// NTP: answers each 48-byte request with this machine's time (mode 4, stratum 2).
function ntpNow() {
  const ms = Date.now();
  const b = Buffer.alloc(8);
  b.writeUInt32BE(Math.floor(ms / 1000) + 2208988800, 0);
  b.writeUInt32BE(Math.floor((ms % 1000) * 4294967.296), 4);
  return b;
}
const ntp = dgram.createSocket('udp4');
ntp.on('message', (msg, from) => {
  if (msg.length < 48) return;
  const out = Buffer.alloc(48);
  out[0] = (msg[0] & 0x38) | 4;
  out[1] = 2;
  out[2] = msg[2];
  out[3] = 0xec;
  out.write('LOCL', 12);
  const received = ntpNow();
  received.copy(out, 16);
  msg.copy(out, 24, 40, 48);
  received.copy(out, 32);
  ntpNow().copy(out, 40);
  ntp.send(out, from.port, from.address);
});

function listen(server, port) {
  return new Promise((resolve, reject) => server.once('error', reject).listen(port, '127.0.0.1', resolve));
}

async function main() {
  await parse.start();
  await Parse.Config.save(settings.parseConfig);
  // promo codes are admin data: only the master key reads or writes them
  const promo = new Parse.Schema('otterPromoCode').addString('code').addNumber('discount');
  promo.setCLP({ find: {}, count: {}, get: {}, create: {}, update: {}, delete: {}, addField: {}, protectedFields: {} });
  await promo.save().catch((e) => { if (e.code !== Parse.Error.INVALID_CLASS_NAME) throw e; });
  const tls = { key: fs.readFileSync(path.join(STATE, 'server.key')), cert: fs.readFileSync(path.join(STATE, 'server.crt')) };
  await listen(https.createServer(tls, app), 443);
  await listen(http.createServer(app), 80);
  await new Promise((resolve) => ntp.bind(123, '127.0.0.1', resolve));
  await listen(http.createServer(app), 1337); // start.sh waits for this one
  console.log('otter backend up: https 443, http 80 and 1337, ntp 123');
}

main().catch((e) => {
  console.error('otter backend failed to start:', e);
  process.exit(1);
});
process.on('SIGTERM', () => process.exit(0));

// Stands in for the Conference Central API (Google App Engine, Cloud Endpoints "conference" v1 at
// https://conference-api.example/_ah/api/conference/v1/) that the generated client
// com.appspot.sapient_flare_89218.conference.Conference calls and that cannot be had.
// Conferences, registrations and profiles are data kept in memory while the server runs.
// The user is the bearer token (Authorization header or oauth_token parameter), else a default user.
// Billing (getClientToken, createPaymentFirstTime, createPaymentSecondTime) pays nothing unless a test has
// called POST /admin/billing {"approve": true} with the header X-Admin-Key: otterMasterKey.
'use strict';
const crypto = require('crypto');
const express = require('express');

const ADMIN_KEY = 'otterMasterKey';
const conferences = {};
const profiles = {};
let billingApproved = false;

const router = express.Router();
router.use(express.json());

function fail(res, code, message) {
  const reasons = { 400: 'badRequest', 401: 'required', 404: 'notFound', 409: 'conflict' };
  res.status(code).json({ error: { errors: [{ domain: 'global', reason: reasons[code], message: message }],
    code: code, message: message } });
}

function userOf(req) {
  const auth = /^Bearer (.+)$/.exec(req.get('Authorization') || '');
  return auth ? auth[1] : (req.query.oauth_token || 'default@conference-api.example');
}

function profileOf(req) {
  const user = userOf(req);
  if (!profiles[user]) {
    const email = user.indexOf('@') > 0 ? user : user + '@conference-api.example';
    profiles[user] = { userId: user, mainEmail: email, displayName: email.split('@')[0],
      teeShirtSize: 'NOT_SPECIFIED', conferenceKeysToAttend: [] };
  }
  return profiles[user];
}

function answer(profile) {
  const copy = Object.assign({}, profile);
  delete copy.userId;
  return copy;
}

function shown(conference) {
  const copy = Object.assign({}, conference);
  delete copy.organizerUserId;
  return copy;
}

function conferenceOf(req, res) {
  const conference = conferences[req.params.key];
  if (!conference) fail(res, 404, 'No conference found with key: ' + req.params.key);
  return conference;
}

function collection(list) {
  return { items: list.sort((a, b) => (a.name || '').localeCompare(b.name || '')).map(shown) };
}

const FIELDS = { CITY: 'city', TOPIC: 'topics', MONTH: 'month', MAX_ATTENDEES: 'maxAttendees' };
const OPERATORS = {
  EQ: (a, b) => a === b, NE: (a, b) => a !== b, LT: (a, b) => a < b,
  LTEQ: (a, b) => a <= b, GT: (a, b) => a > b, GTEQ: (a, b) => a >= b,
};

function matches(conference, filter) {
  const field = FIELDS[filter.field];
  const test = OPERATORS[filter.operator];
  const numeric = field === 'month' || field === 'maxAttendees';
  const value = numeric ? Number(filter.value) : filter.value;
  if (field === 'topics') {
    const has = (conference.topics || []).indexOf(value) >= 0;
    return filter.operator === 'NE' ? !has : has;
  }
  return test(conference[field], value);
}

router.post('/conference', (req, res) => {
  const form = req.body;
  if (!form.name) return fail(res, 400, "Conference 'name' field required");
  const profile = profileOf(req);
  const key = crypto.randomBytes(12).toString('hex');
  const start = form.startDate ? new Date(form.startDate) : null;
  conferences[key] = {
    websafeKey: key, name: form.name, description: form.description || '', topics: form.topics || ['Default'],
    city: form.city || 'Default City', startDate: form.startDate, month: start ? start.getUTCMonth() + 1 : 0,
    maxAttendees: form.maxAttendees || 0, seatsAvailable: form.maxAttendees || 0,
    organizerUserId: profile.userId, organizerDisplayName: profile.displayName,
  };
  res.json(shown(conferences[key]));
});

router.get('/conference/:key', (req, res) => {
  const conference = conferenceOf(req, res);
  if (conference) res.json(shown(conference));
});

router.post('/queryConferences', (req, res) => {
  const filters = req.body.filters || [];
  const wrong = filters.find((f) => !FIELDS[f.field] || !OPERATORS[f.operator]);
  if (wrong) return fail(res, 400, 'Filter contains invalid field or operator.');
  res.json(collection(Object.values(conferences).filter((c) => filters.every((f) => matches(c, f)))));
});

router.post('/filtersPlayground', (req, res) => {
  res.json(collection(Object.values(conferences).filter((c) => c.city === 'London' && c.seatsAvailable > 0)));
});

router.post('/getConferencesCreated', (req, res) => {
  const user = profileOf(req).userId;
  res.json(collection(Object.values(conferences).filter((c) => c.organizerUserId === user)));
});

router.get('/getConferencesToAttend', (req, res) => {
  res.json(collection(profileOf(req).conferenceKeysToAttend.map((key) => conferences[key]).filter(Boolean)));
});

router.post('/conference/:key/registration', (req, res) => {
  const conference = conferenceOf(req, res);
  if (!conference) return;
  const profile = profileOf(req);
  if (profile.conferenceKeysToAttend.indexOf(conference.websafeKey) >= 0) {
    return fail(res, 409, 'You have already registered for this conference');
  }
  if (conference.seatsAvailable <= 0) return fail(res, 409, 'There are no seats available.');
  profile.conferenceKeysToAttend.push(conference.websafeKey);
  conference.seatsAvailable--;
  res.json({ result: true });
});

router.delete('/conference/:key/registration', (req, res) => {
  const conference = conferenceOf(req, res);
  if (!conference) return;
  const keys = profileOf(req).conferenceKeysToAttend;
  const at = keys.indexOf(conference.websafeKey);
  if (at < 0) return res.json({ result: false });
  keys.splice(at, 1);
  conference.seatsAvailable++;
  res.json({ result: true });
});

router.get('/profile', (req, res) => res.json(answer(profileOf(req))));

router.post('/profile', (req, res) => {
  const profile = profileOf(req);
  if (req.body.displayName) profile.displayName = req.body.displayName;
  if (req.body.teeShirtSize) profile.teeShirtSize = req.body.teeShirtSize;
  res.json(answer(profile));
});

router.get('/announcement', (req, res) => {
  const names = Object.values(conferences).filter((c) => c.seatsAvailable > 0 && c.seatsAvailable <= 5)
    .map((c) => c.name);
  res.json({ message: names.length ? 'Last chance to attend! The following conferences are nearly sold out: '
    + names.join(', ') : '' });
});

// Billing: a token is handed out, but a payment succeeds only while a test has approved billing.
router.post('/getClientToken', (req, res) => {
  res.json({ clientToken: 'unpaid-' + crypto.randomBytes(8).toString('hex') });
});

function payment(req, res) {
  if (!billingApproved) return res.json({ success: false, message: 'Payment declined.' });
  res.json({ success: true, message: 'Paid ' + (req.body.amount || 0) + '.' });
}
router.post('/createPaymentFirstTime', payment);
router.post('/createPaymentSecondTime', payment);

router.post('/admin/billing', (req, res) => {
  if (req.get('X-Admin-Key') !== ADMIN_KEY) return fail(res, 401, 'Admin key required.');
  billingApproved = req.body.approve === true;
  res.json({ result: billingApproved });
});

router.use((req, res) => fail(res, 404, 'Not Found'));

module.exports = router;

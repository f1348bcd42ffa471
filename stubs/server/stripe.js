// Stands in for Stripe's token API (https://api.stripe.com/v1/tokens), which stripe-android 1.1.1 calls through
// stripe-java before the app hands the token to its stripeCharge cloud function. Billing is not rebuilt: a token
// only names the card it was made from and charges nothing; whether a charge succeeds is stripeCharge's (cloud.js).
'use strict';
const crypto = require('crypto');
const express = require('express');

const router = express.Router();
router.use(express.urlencoded({ extended: true }));

function fail(res, status, type, message, param) {
  res.status(status).json({ error: { type: type, message: message, param: param } });
}

router.post('/v1/tokens', (req, res) => {
  const key = /^Bearer (.+)$/.exec(req.get('Authorization') || '');
  if (!key || !key[1].startsWith('pk_')) return fail(res, 401, 'invalid_request_error', 'Invalid API Key provided.');
  const card = req.body.card || {};
  const missing = ['number', 'exp_month', 'exp_year'].filter((k) => !card[k]);
  if (missing.length) return fail(res, 400, 'invalid_request_error', 'Missing required param: card[' + missing[0] + '].', 'card[' + missing[0] + ']');
  const brands = [[/^4/, 'Visa'], [/^5[1-5]/, 'MasterCard'], [/^3[47]/, 'American Express'], [/^6(011|5)/, 'Discover']];
  const brand = (brands.find((b) => b[0].test(card.number)) || [null, 'Unknown'])[1];
  res.json({
    id: 'tok_' + crypto.randomBytes(12).toString('hex'), object: 'token', type: 'card', livemode: false, used: false,
    created: Math.floor(Date.now() / 1000),
    card: { id: 'card_' + crypto.randomBytes(12).toString('hex'), object: 'card', brand: brand, funding: 'unknown',
      last4: card.number.slice(-4), exp_month: Number(card.exp_month), exp_year: Number(card.exp_year), name: card.name || null,
      fingerprint: crypto.createHash('sha256').update(card.number).digest('hex').slice(0, 16) },
  });
});

module.exports = router;

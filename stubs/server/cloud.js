// Stands in for the Otter app's hosted Parse Cloud Code, written from the app's callers (PushNotifier,
// CreditCardPaymentActivity): transaction and team pushes, promo codes, the billing stand-in for Stripe, and the
// review ratings kept on bikes and users.
'use strict';

const TEAM_CHANNEL = 'otterTeam';
const OTC_TEXT = {
  OTC_1: ' has sent you a rental request.',
  OTC_2: ' has accepted your rental request. Please make payment to confirm it.',
  OTC_3: ' has paid for the rental.',
  OTC_4: ' has started the rental.',
  OTC_5: ' has ended the rental. Please leave a review.',
  OTC_X: ' has cancelled the rental.',
  OTC_Y: ' has withdrawn the rental request.',
  OTC_Z: ' has declined your rental request.',
};
const PURPOSES = {
  PC_REGISTER: 'New profile to approve',
  PC_BIKECREATOR: 'New bicycle listing to approve',
  BANK_TSFR: 'Bank transfer to verify',
  PC_WITHDRAW: 'Withdrawal to pay out',
};
// The billing stand-in declines every charge until a master-key call of setBillingApproval approves them.
let billingApproved = false;

function fail(message) {
  throw new Parse.Error(Parse.Error.SCRIPT_FAILED, message);
}

function loggedIn(request) {
  if (!request.user) fail('Please log in first.');
}

// Sends a push to the installations of a query or of channels, and waits until the push adapter has recorded it.
async function pushTo(target, data) {
  const id = await Parse.Push.send(Object.assign({ data: data }, target), { useMasterKey: true });
  for (let i = 0; id && i < 50; i++) {
    const status = (await Parse.Push.getPushStatus(id, { useMasterKey: true })).get('status');
    if (status === 'succeeded' || status === 'failed') return;
    await new Promise((resolve) => setTimeout(resolve, 100));
  }
}

// An installation gets a device token as if it had registered with GCM, so that pushes reach it.
Parse.Cloud.beforeSave(Parse.Installation, (request) => {
  const installation = request.object;
  if (!installation.get('deviceToken')) installation.set('deviceToken', 'local-' + installation.get('installationId'));
});

Parse.Cloud.define('OtterTransactionPushNotification', async (request) => {
  const p = request.params;
  loggedIn(request);
  if (!OTC_TEXT[p.newOTC]) fail('Unknown transaction status: ' + p.newOTC);
  const recipient = await new Parse.Query(Parse.User).get(p.recipientUserID || '-', { useMasterKey: true })
    .catch(() => fail('Unknown recipient: ' + p.recipientUserID));
  await pushTo({ where: new Parse.Query(Parse.Installation).equalTo('user', recipient) }, {
    alert: p.senderFullName + OTC_TEXT[p.newOTC], title: 'Otter', newOTC: p.newOTC, isSenderOwner: p.isSenderOwner,
  });
  return 'OTC Push Success';
});

Parse.Cloud.define('NotifyOtter', async (request) => {
  const p = request.params;
  loggedIn(request);
  if (!PURPOSES[p.purposeCode]) fail('Unknown purpose code: ' + p.purposeCode);
  await pushTo({ channels: [TEAM_CHANNEL] }, {
    alert: PURPOSES[p.purposeCode] + ': ' + (p.helperText || ''), title: 'Otter team',
    purposeCode: p.purposeCode, genericObjectID: p.genericObjectID || null, fromUser: request.user.id,
  });
  return 'Notify Otter Push Success';
});

async function promoDiscount(code) {
  const promo = await new Parse.Query('otterPromoCode').equalTo('code', code || '').first({ useMasterKey: true });
  if (!promo) fail('Invalid promo code.');
  return promo.get('discount');
}

// The transaction the caller (its renter) is paying for; it must be waiting for payment.
async function payableTransaction(request) {
  const p = request.params;
  loggedIn(request);
  const txn = await new Parse.Query('otterTransaction').get(p.transaction_id || '-', { sessionToken: request.user.getSessionToken() })
    .catch(() => fail('Transaction not found.'));
  if (!txn.get('otterUser') || txn.get('otterUser').id !== p.user_id) fail('Only the renter can pay for this rental.');
  if (['OTC_2', 'OTC_2B'].indexOf(txn.get('otterTransactionCode')) < 0) fail('This rental is not waiting for payment.');
  return txn;
}

async function markPaid(request, txn, paymentInfo) {
  await txn.save({ otterTransactionCode: 'OTC_3', paymentInfo: paymentInfo, ownerReadMessage: false }, { useMasterKey: true });
  const others = Object.keys(txn.getACL().toJSON()).filter((id) => id !== '*' && id !== request.user.id && id.indexOf('role:') !== 0);
  await pushTo({ where: new Parse.Query(Parse.Installation).containedIn('user', others.map((id) => Parse.User.createWithoutData(id))) }, {
    alert: 'Your rental has been paid for.', title: 'Otter', newOTC: 'OTC_3', transactionId: txn.id,
  });
}

Parse.Cloud.define('promoApply', async (request) => {
  loggedIn(request);
  return String(await promoDiscount(request.params.promoCode));
});

Parse.Cloud.define('noCharge', async (request) => {
  const p = request.params;
  const txn = await payableTransaction(request);
  if (await promoDiscount(p.redemption_code) < txn.get('rentalFee')) fail('The promo code does not cover the rental fee.');
  await markPaid(request, txn, ['PROMO_CODE', p.redemption_code, '']);
  return 'Your promo code covers the whole rental fee. Your rental is confirmed.';
});

Parse.Cloud.define('stripeCharge', async (request) => {
  const p = request.params;
  const txn = await payableTransaction(request);
  let due = txn.get('rentalFee');
  if (p.redemption_code && p.redemption_code !== 'null') due -= Math.min(due, await promoDiscount(p.redemption_code));
  if (!(Math.abs(Number(p.rentalFee) - due) < 0.005)) fail('The amount to charge does not match the rental fee.');
  if (!p.tokenId) fail('No card was given.');
  if (!billingApproved) fail('Your card was declined.');
  await markPaid(request, txn, ['CREDIT_CARD', '', '']);
  return 'Your payment of $' + due.toFixed(2) + ' was successful. Your rental is confirmed.';
});

Parse.Cloud.define('setBillingApproval', (request) => {
  billingApproved = request.params.approve === true;
  return billingApproved;
}, { requireMaster: true });

// A new review adds its rating to the reviewed bike's or renter's ratingSum / ratingCount (the app only reads them).
Parse.Cloud.afterSave('otterReview', async (request) => {
  if (request.original) return;
  const review = request.object;
  const reviewed = review.get('bicycleReviewed') || review.get('renterReviewed');
  if (!reviewed) return;
  reviewed.increment('ratingSum', Number(review.get('reviewRating')) || 0);
  reviewed.increment('ratingCount', 1);
  await reviewed.save(null, { useMasterKey: true });
});

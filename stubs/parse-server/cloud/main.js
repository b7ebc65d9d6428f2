// Cloud code of the Parse server stand-in: the functions the app calls and the triggers that fill what
// the app reads but never writes (userPublic, senderPublic, usrkey, spot number and search index,
// conversation statuses).
const crypto = require('crypto');

const master = { useMasterKey: true };

// ---- helpers ----

function caller(request) {
  const user = request.user;
  if (!user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'A logged-in user is required.');
  if (request.params.uitacf !== undefined && request.params.uitacf !== user.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'uitacf is not the calling user.');
  }
  return user;
}

function randomKey(length) {
  const chars = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789';
  const bytes = crypto.randomBytes(length);
  return Array.from(bytes, (b) => chars[b % chars.length]).join('');
}

// The app's picture-key format (utils/CryptoUtils.encryptPictureKey): AES-256-CBC, zero IV, PKCS7,
// the user key's first 32 bytes as key (zero-padded; first byte zeroed when longer), Base64.
function aesKey(userKey) {
  const raw = Buffer.from(userKey, 'utf8');
  const key = Buffer.alloc(32);
  raw.copy(key, 0, 0, 32);
  if (raw.length > 32) key[0] = 0;
  return key;
}

function encryptKey(userKey, plain) {
  const cipher = crypto.createCipheriv('aes-256-cbc', aesKey(userKey), Buffer.alloc(16));
  return Buffer.concat([cipher.update(Buffer.from(plain, 'utf8')), cipher.final()]).toString('base64');
}

function decryptKey(userKey, encrypted) {
  const decipher = crypto.createDecipheriv('aes-256-cbc', aesKey(userKey), Buffer.alloc(16));
  return Buffer.concat([decipher.update(Buffer.from(encrypted, 'base64')), decipher.final()]).toString('utf8');
}

function searchable(text) {
  return (text || '').normalize('NFD').replace(/[\u0300-\u036f]/g, '').toLowerCase();
}

async function fetched(pointer) {
  return pointer ? pointer.fetch(master) : null;
}

async function userPublicOf(user) {
  const full = await new Parse.Query(Parse.User).get(user.id, master);
  return full.get('userPublic');
}

async function statusOf(userId, spot) {
  const query = new Parse.Query('SpotUserConversationStatus');
  query.equalTo('user', Parse.User.createWithoutData(userId));
  query.equalTo('spot', spot);
  let status = await query.first(master);
  if (!status) {
    status = new Parse.Object('SpotUserConversationStatus');
    status.set({ user: Parse.User.createWithoutData(userId), spot, unreadMessagesCount: 0, closed: !!spot.get('closed'), deleted: false });
    const acl = new Parse.ACL();
    acl.setReadAccess(userId, true);
    status.setACL(acl);
  }
  return status;
}

// ---- users ----

Parse.Cloud.beforeSave(Parse.User, async (request) => {
  const user = request.object;
  if (request.original) return;
  user.set('usrkey', randomKey(32));
  const userPublic = new Parse.Object('UserPublic');
  const pseudo = [user.get('first_name'), user.get('last_name')].filter(Boolean).join(' ');
  userPublic.set({ pseudo: pseudo || user.get('username'), email: user.get('email') });
  if (user.get('profilePicture')) userPublic.set('profilePicture', user.get('profilePicture'));
  await userPublic.save(null, master);
  user.set('userPublic', userPublic);
  if (!user.get('communities')) user.set('communities', []);
});

Parse.Cloud.define('login', async (request) => {
  caller(request);
  return true;
});

// The app reads no result (its callback is typed Void).
Parse.Cloud.define('logout', async (request) => {
  caller(request);
});

Parse.Cloud.define('verificationEmailRequest', async (request) => {
  const email = request.params.email;
  if (!email) throw new Parse.Error(Parse.Error.EMAIL_MISSING, 'email is required');
  await Parse.User.requestEmailVerification(email, master);
  return true;
});

// ---- reports, reads ----

Parse.Cloud.define('reportAbuse', async (request) => {
  const user = caller(request);
  const report = new Parse.Object('AbuseReport');
  report.set({ user, text: request.params.text || '' });
  if (request.params.spotId) report.set('spot', Parse.Object.extend('Spot').createWithoutData(request.params.spotId));
  else if (request.params.newsId) report.set('news', Parse.Object.extend('News').createWithoutData(request.params.newsId));
  else throw new Parse.Error(Parse.Error.INVALID_QUERY, 'spotId or newsId is required');
  report.setACL(new Parse.ACL());
  await report.save(null, master);
  return true;
});

Parse.Cloud.define('setSpotRead', async (request) => {
  const user = caller(request);
  const spot = await new Parse.Query('Spot').get(request.params.spotId, master);
  const status = await statusOf(user.id, spot);
  status.set('unreadMessagesCount', 0);
  await status.save(null, master);
  return true;
});

// ---- picture keys: stored in clear on the server, handed out encrypted with the caller's usrkey ----

function imageKeyFunctions(kind, idParam) {
  Parse.Cloud.define(`save${kind}ImageKey`, async (request) => {
    const user = caller(request);
    const targetId = request.params[idParam];
    if (!targetId || !request.params.key) throw new Parse.Error(Parse.Error.INVALID_QUERY, `key and ${idParam} are required`);
    const plain = decryptKey(user.get('usrkey'), request.params.key);
    const query = new Parse.Query('ImageKey');
    query.equalTo('kind', kind);
    query.equalTo('targetId', targetId);
    const row = (await query.first(master)) || new Parse.Object('ImageKey');
    row.set({ kind, targetId, key: plain });
    row.setACL(new Parse.ACL());
    await row.save(null, master);
    return true;
  });
  Parse.Cloud.define(`get${kind}ImageKey`, async (request) => {
    const user = caller(request);
    const query = new Parse.Query('ImageKey');
    query.equalTo('kind', kind);
    query.equalTo('targetId', request.params[idParam]);
    const row = await query.first(master);
    if (!row) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no picture key');
    return encryptKey(user.get('usrkey'), row.get('key'));
  });
}
imageKeyFunctions('Spot', 'spotId');
imageKeyFunctions('News', 'newsId');
imageKeyFunctions('ChatMessage', 'chatMessageId');

// ---- spots ----

Parse.Cloud.beforeSave('Spot', async (request) => {
  const spot = request.object;
  if (!request.original) {
    if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'A logged-in user is required.');
    spot.set('userPublic', await userPublicOf(request.user));
    const count = new Parse.Query('Spot');
    count.equalTo('community', spot.get('community'));
    spot.set('number', (await count.count(master)) + 1);
    spot.set('totalMessagesCount', 0);
    if (spot.get('closed') === undefined) spot.set('closed', false);
    if (spot.get('deleted') === undefined) spot.set('deleted', false);
  }
  const [type, category, site, building] = await Promise.all(
    ['spotType', 'spotCategory', 'site', 'building'].map((key) => fetched(spot.get(key))));
  for (const locale of ['fr_FR', 'en_US']) {
    const words = [spot.get('number'), spot.get('description'), spot.get('floorRoom'), building && building.get('name'),
      building && building.get('buildingNumber'), site && site.get(`name_${locale}`), type && type.get(`name_${locale}`),
      category && category.get(`name_${locale}`)];
    spot.set(`search_index_${locale}`, searchable(words.filter((w) => w !== undefined && w !== null).join(' ')));
  }
});

Parse.Cloud.afterSave('Spot', async (request) => {
  const spot = request.object;
  if (!request.original && request.user) {
    await (await statusOf(request.user.id, spot)).save(null, master);
  }
  if (request.original && request.original.get('closed') !== spot.get('closed')) {
    const statuses = await new Parse.Query('SpotUserConversationStatus').equalTo('spot', spot).limit(1000).find(master);
    statuses.forEach((status) => status.set('closed', !!spot.get('closed')));
    await Promise.all(statuses.map((status) => status.save(null, master)));
  }
});

// ---- chat ----

Parse.Cloud.beforeSave('ChatMessage', async (request) => {
  if (request.original) return;
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'A logged-in user is required.');
  request.object.set('senderPublic', await userPublicOf(request.user));
  if (request.object.get('deleted') === undefined) request.object.set('deleted', false);
});

Parse.Cloud.afterSave('ChatMessage', async (request) => {
  if (request.original) return;
  const spot = await request.object.get('spot').fetch(master);
  spot.increment('totalMessagesCount');
  await spot.save(null, master);
  const sender = request.user.id;
  const statuses = await new Parse.Query('SpotUserConversationStatus').equalTo('spot', spot).limit(1000).find(master);
  const others = statuses.filter((status) => status.get('user').id !== sender);
  others.forEach((status) => status.increment('unreadMessagesCount'));
  const own = statuses.find((status) => status.get('user').id === sender) || (await statusOf(sender, spot));
  await Promise.all([...others, own].map((status) => status.save(null, master)));
});

// ---- news ----

Parse.Cloud.beforeSave('News', async (request) => {
  if (request.original) return;
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'A logged-in user is required.');
  request.object.set('userPublic', await userPublicOf(request.user));
});

// Administration helpers of the Parse server stand-in, on the master key.
const Parse = require('parse/node');

Parse.initialize(process.env.PARSE_APP_ID || 'wasteapp', undefined, process.env.PARSE_MASTER_KEY || 'wasteapp-master-key');
Parse.serverURL = 'http://127.0.0.1:1337/parse';
const master = { useMasterKey: true };

/** Adds the user with that e-mail to the community with that name, as an administrator would. */
async function addToCommunity(email, communityName) {
  const user = await new Parse.Query(Parse.User).equalTo('email', email).first(master);
  if (!user) throw new Error(`no user ${email}`);
  const community = await new Parse.Query('Community').equalTo('name', communityName).first(master);
  if (!community) throw new Error(`no community ${communityName}`);
  user.addUnique('communities', community.id);
  await user.save(null, master);
}

module.exports = { Parse, master, addToCommunity };

if (require.main === module) {
  const [command, ...args] = process.argv.slice(2);
  if (command !== 'add-to-community' || args.length !== 2) {
    console.error('usage: node admin.js add-to-community <email> <community name>');
    process.exit(2);
  }
  addToCommunity(...args).then(() => console.log('done'), (e) => { console.error(e.message); process.exit(1); });
}

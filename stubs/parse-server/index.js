// Stand-in for the app's Parse backend: parse-server on the local PostgreSQL, files on disk, LiveQuery
// for the classes the app subscribes to, e-mail verification through mail-adapter.js, cloud code in
// cloud/main.js. Settings come from the environment (see start.sh); everything listens on 127.0.0.1.
const path = require('path');
const http = require('http');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;
const dataDir = process.env.PARSE_DATA_DIR || path.join(__dirname, 'data');

async function main() {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI,
    appId: process.env.PARSE_APP_ID || 'wasteapp',
    clientKey: process.env.PARSE_CLIENT_KEY || 'wasteapp-client-key',
    masterKey: process.env.PARSE_MASTER_KEY || 'wasteapp-master-key',
    serverURL,
    publicServerURL: serverURL,
    appName: 'Waste Spots',
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: new FSFilesAdapter(),
    logsFolder: path.join(dataDir, 'logs'),
    verifyUserEmails: true,
    preventLoginWithUnverifiedEmail: true,
    emailAdapter: { module: path.join(__dirname, 'mail-adapter.js'), options: { dir: path.join(dataDir, 'mail') } },
    allowClientClassCreation: true,
    // sign-up saves the profile picture before the user exists
    fileUpload: { enableForPublic: true },
    // cloud code reaches the server over HTTP (and saves no batches): this router's in-process route
    // matching fails
    directAccess: false,
    liveQuery: { classNames: ['Spot', 'SpotLocation', 'News', 'ChatMessage', 'SpotUserConversationStatus', 'SpotUserFavorite'] },
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  const httpServer = http.createServer(app);
  httpServer.listen(port, '127.0.0.1', () => console.log(`parse-server on ${serverURL}`));
  await ParseServer.createLiveQueryServer(httpServer);
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});

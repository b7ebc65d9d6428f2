// E-mail adapter of the Parse server stand-in: each mail, with its verification or reset link, is written
// to a file <dir>/<address>-<time>.txt so that a person or a test can open the link.
const fs = require('fs');
const path = require('path');

module.exports = (options) => {
  fs.mkdirSync(options.dir, { recursive: true });
  const write = (to, subject, text) => {
    const name = `${to}-${Date.now()}.txt`;
    // written aside, then renamed: a reader never sees half a mail
    const partial = path.join(options.dir, `.${name}`);
    fs.writeFileSync(partial, `To: ${to}\nSubject: ${subject}\n\n${text}\n`);
    fs.renameSync(partial, path.join(options.dir, name));
  };
  return {
    sendVerificationEmail: ({ link, user, appName }) =>
      write(user.get('email'), `Please verify your e-mail for ${appName}`, `Open this link to verify your e-mail:\n${link}`),
    sendPasswordResetEmail: ({ link, user, appName }) =>
      write(user.get('email') || user.get('username'), `Password reset for ${appName}`, `Open this link to reset your password:\n${link}`),
    sendMail: ({ to, subject, text }) => write(to, subject, text),
  };
};

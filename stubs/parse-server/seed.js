// Seed data of the Parse server stand-in, loaded once: two communities (the seeded users in the first),
// sites, buildings, spot types with and without categories, categories, the ParseConfig values the app
// reads (with a small privacy-policy PDF) and two verified users, one who has accepted the terms.
const { Parse, master } = require('./admin');

function pdf(text) {
  const stream = `BT /F1 18 Tf 40 780 Td (${text}) Tj ET`;
  const objects = [
    '<< /Type /Catalog /Pages 2 0 R >>',
    '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
    '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>',
    `<< /Length ${stream.length} >>\nstream\n${stream}\nendstream`,
    '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>',
  ];
  let out = '%PDF-1.4\n';
  const offsets = objects.map((body, i) => {
    const offset = out.length;
    out += `${i + 1} 0 obj\n${body}\nendobj\n`;
    return offset;
  });
  const xref = out.length;
  out += `xref\n0 ${objects.length + 1}\n0000000000 65535 f \n`;
  offsets.forEach((o) => { out += `${String(o).padStart(10, '0')} 00000 n \n`; });
  out += `trailer\n<< /Size ${objects.length + 1} /Root 1 0 R >>\nstartxref\n${xref}\n%%EOF\n`;
  return Buffer.from(out, 'latin1');
}

async function save(className, fields) {
  const object = new Parse.Object(className);
  object.set({ deleted: false, ...fields });
  return object.save(null, master);
}

async function seed() {
  if (await new Parse.Query('Community').first(master)) return;
  const campus = await save('Community', { name: 'Green Campus' });
  const plant = await save('Community', { name: 'North Plant' });

  const main = await save('Site', { name_fr_FR: 'Site principal', name_en_US: 'Main site', order: 1, division: 'Facilities', country: 'FR' });
  const lab = await save('Site', { name_fr_FR: 'Site des laboratoires', name_en_US: 'Lab site', order: 2, division: 'Research', country: 'FR' });
  await save('Building', { site: main, buildingNumber: 'B1', name: 'Library', location: new Parse.GeoPoint(48.7100, 2.1700) });
  await save('Building', { site: main, buildingNumber: 'B2', name: 'Restaurant', location: new Parse.GeoPoint(48.7110, 2.1712) });
  await save('Building', { site: lab, buildingNumber: 'L1', name: 'Chemistry', location: new Parse.GeoPoint(48.7200, 2.1800) });

  await save('SpotType', { community: campus, name_fr_FR: 'Encombrants', name_en_US: 'Bulky waste', order: 1, hasCategory: true, color: '#E65100' });
  await save('SpotType', { community: campus, name_fr_FR: 'Déchets sauvages', name_en_US: 'Litter', order: 2, hasCategory: false, color: '#6A1B9A' });
  await save('SpotType', { community: plant, name_fr_FR: 'Déchets sauvages', name_en_US: 'Litter', order: 1, hasCategory: false, color: '#6A1B9A' });
  await save('SpotCategory', { name_fr_FR: 'Mobilier', name_en_US: 'Furniture', description_fr_FR: 'Tables, chaises', description_en_US: 'Tables, chairs', informations: 'Leave it beside the building' });
  await save('SpotCategory', { name_fr_FR: 'Électronique', name_en_US: 'Electronics', description_fr_FR: 'Écrans, câbles', description_en_US: 'Screens, cables', informations: 'Do not open' });

  const policy = await new Parse.File('privacy-policy.pdf', { base64: pdf('Privacy policy').toString('base64') }, 'application/pdf').save(master);
  await Parse.Config.save({ privacyPolicyPdf_fr_FR: policy, privacyPolicyPdf_en_US: policy, chat_grouping_minute: 10 });

  for (const [email, first, accepted] of [['alice@wasteapp.test', 'Alice', true], ['bob@wasteapp.test', 'Bob', false]]) {
    const user = new Parse.User();
    user.set({ username: email, email, password: 'password1', first_name: first, last_name: 'Seed', hasAcceptedTOS: accepted, canCreateNews: accepted, communities: [campus.id] });
    await user.signUp(null, master);
    user.set('emailVerified', true);
    await user.save(null, master);
  }
}

seed().then(() => console.log('seeded'), (e) => { console.error(e); process.exit(1); });

// Stand-in for the shop's web service (the real one is the shop's own server and can't be had),
// written for tests and local runs. It serves the ten endpoints the app calls, at any path ending
// in /webservice/<name>.php, answering form-encoded POSTs with JSON computed from the request and
// the data in stubs/shop-data.json. That file is read once at start and never written: new
// customers, addresses, orders and stock changes live in memory until the server stops.
// Usage: node stubs/shop-server.js [port]   (port 0 or absent: any free one). Prints "listening <port>".
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'shop-data.json'), 'utf8'));

const int = (v) => parseInt(v, 10) || 0;
const str = (q, key) => (q.get(key) || '').trim();
const nextId = (list, key) => Math.max(0, ...list.map((x) => x[key])) + 1;
const customer = (id) => data.customers.find((c) => c.id === id);
const product = (id) => data.products.find((p) => p.id === id);
const customerOut = ({ email, password, ...c }) => c;
const customersJson = () => JSON.stringify(data.customers.map(customerOut));

// Date and time in the shop's (Persian) calendar, e.g. "1403/02/10 10:00".
function now() {
  const parts = {};
  new Intl.DateTimeFormat('en-US-u-ca-persian-nu-latn', { year: 'numeric', month: '2-digit', day: '2-digit',
    hour: '2-digit', minute: '2-digit', hourCycle: 'h23' }).formatToParts(new Date()).forEach((p) => { parts[p.type] = p.value; });
  return `${parts.year}/${parts.month}/${parts.day} ${parts.hour}:${parts.minute}`;
}

// A category with its parents, from the root (2, "Home", not listed in the data) down: [2, 3, 4, 8].
function withParents(id) {
  const ids = [];
  for (let c = id; c; ) {
    ids.unshift(c);
    const cat = data.categories.find((x) => x.id === c);
    c = cat ? cat.parent_id : 0;
  }
  return ids;
}

// Stock of a product with combinations is the sum of theirs.
const quantity = (p) => (p.combinations ? p.combinations.reduce((sum, c) => sum + c.quantity, 0) : p.quantity);
const attribute = (id) => data.attributes.find((a) => a.id_attribute === id);

// Unit price for a customer group, walking the group prices as the app does: a group-0 row is
// the price for all groups, a row of the customer's own group wins; without rows, the base price.
function unitPrice(p, group) {
  let price = p.price, forAll = false;
  for (const s of p.specific_prices) {
    if (s.id_group === 0) { price = s.price; forAll = true; }
    else if (s.id_group === group) { price = s.price; break; }
    else if (!forAll) price = p.price;
  }
  return price;
}

// "Colour: Red - Size: L", as the app labels a combination.
const comboLabel = (combo) => combo.id_attributes.map((id) => {
  const a = attribute(id), g = a && data.attribute_groups.find((x) => x.itg_id === a.id_attribute_group);
  return a && g ? g.itg_name + ': ' + a.attribute_name : '';
}).join(' - ');

function productOut(p) {
  const combos = p.combinations || [];
  return {
    id: p.id, name: p.name, quantity: quantity(p), unity: p.unity, stock: p.stock, image: p.image,
    has_attr: combos.length ? 1 : 0, has_specific_price: p.specific_prices.length ? 1 : 0, price: p.price,
    specific_prices: p.specific_prices, categories: [...new Set(p.categories.flatMap(withParents))],
    combinations: JSON.stringify(combos),
    attr_groups: JSON.stringify([...new Set(combos.flatMap((c) => c.id_attributes.map((id) => attribute(id).id_attribute_group)))]),
  };
}

function orderOut(o) {
  const c = customer(o.id_customer), a = c.addresses.find((x) => x.id_address === o.id_address) || {};
  return {
    id_order: o.id_order, reference: o.reference, name: c.fname + ' ' + c.lname, date: o.date,
    total: o.cart.reduce((sum, l) => sum + l.price * l.qty, 0), mobile: c.imobile || a.phone_mobile || '',
    address_alias: a.alias || '', states: o.states,
    cart: o.cart.map((l) => {
      const p = product(l.idp), combo = l.idpa && p.combinations.find((x) => x.id_product_attribute === l.idpa);
      return { product_id: p.id, product_name: p.name + (combo ? ' (' + comboLabel(combo) + ')' : ''), product_qty: l.qty,
        product_unit_price: l.price, product_image: p.image, product_unity: p.unity };
    }),
  };
}

const handlers = {
  check_user(q) {
    if (q.get('shopVersion') !== data.version) return { result: 'UPDATE', message: 'UPDATE' };
    const login = str(q, 'email').toLowerCase(), type = int(q.get('personType'));
    // A customer may sign in with an e-mail or the mobile number, a marketer with an e-mail.
    const u = (type === 1 ? data.customers : type === 0 ? data.employees : []).find((x) => x.password === q.get('pass')
      && (x.email.toLowerCase() === login || (type === 1 && x.imobile !== '' && x.imobile === login)));
    if (!u) return { result: 'not exist', message: 'نام کاربری یا کلمه عبور اشتباه است.' };
    return { result: 'ok', message: '', id: u.id, id_group: u.id_group || 0, fname: u.fname, lname: u.lname };
  },
  get_time: () => now(),
  // idEmployee 0 (marketer): every customer; otherwise only that (signed-in) customer.
  get_customers(q) {
    const id = int(q.get('idEmployee'));
    return data.customers.filter((c) => !id || c.id === id).map(customerOut);
  },
  get_cats: () => data.categories.map((c) => ({ id: c.id, name: c.name, level: withParents(c.id).length, parent_id: c.parent_id })),
  get_products: () => data.products.map(productOut),
  get_main_params(q) {
    if (q.get('shopVer') !== data.version) return { result: 0, message: 'UPDATE' };
    const currency = data.currencies.find((c) => c.id === int(q.get('idCurrency')));
    if (!currency) return { result: 0, message: 'واحد پول نامعتبر است.' };
    return { result: 1, message: '', sign: currency.sign, attribute_groups: data.attribute_groups, attributes: data.attributes,
      country_states: data.country_states[int(q.get('idCountry'))] || [], states: data.states };
  },
  // A marketer's orders, or a customer's own (personType 1); newest first.
  get_orders(q) {
    const id = int(q.get('idEmployee')), type = int(q.get('personType'));
    return data.orders.filter((o) => id && (type === 1 ? o.id_customer : o.id_employee) === id)
      .sort((a, b) => b.id_order - a.id_order).map(orderOut);
  },
  add_customer(q) {
    const email = str(q, 'email').toLowerCase();
    if (!email || !str(q, 'fName') || !str(q, 'lName')) return { result: 0, desc: 'اطلاعات مشتری کامل نیست.' };
    if (data.customers.some((c) => c.email.toLowerCase() === email)) return { result: 0, desc: 'این ایمیل قبلا ثبت شده است.' };
    const c = { id: nextId(data.customers, 'id'), id_group: data.groups[0].id, fname: str(q, 'fName'), lname: str(q, 'lName'),
      email, password: q.get('password') || '', imobile: str(q, 'mobile'), jari: '', addresses: [] };
    data.customers.push(c);
    return { result: 1, desc: String(c.id), customers: customersJson() };
  },
  add_address(q) {
    const c = customer(int(q.get('id'))), state = int(q.get('state'));
    if (!c) return { result: 0, desc: 'مشتری یافت نشد.' };
    if (!(data.country_states[int(q.get('country'))] || []).some((s) => s.id_state === state)) return { result: 0, desc: 'استان نامعتبر است.' };
    const a = { id_address: nextId(data.customers.flatMap((x) => x.addresses), 'id_address'), alias: str(q, 'alias'),
      firstname: str(q, 'fName'), lastname: str(q, 'lName'), address: str(q, 'address1'), phone_mobile: str(q, 'mobile'),
      phone: str(q, 'phone'), city: str(q, 'city'), id_state: state, other: str(q, 'other') };
    c.addresses.push(a);
    return { result: 1, desc: String(a.id_address), customers: customersJson() };
  },
  add_order(q) {
    const fail = (desc, ids) => ({ result: 0, desc, date: '', error_ids: ids || [] });
    if (q.get('shopVer') !== data.version) return fail('UPDATE');
    const type = int(q.get('personType')), employee = int(q.get('orderEmployeeId')), c = customer(int(q.get('orderCustomerId')));
    if (!c) return fail('مشتری یافت نشد.');
    // A customer orders for itself; a marketer must be one of the shop's.
    if (type === 1 ? employee !== c.id : !data.employees.some((e) => e.id === employee)) return fail('کاربر نامعتبر است.');
    const a = c.addresses.find((x) => x.id_address === int(q.get('orderAddressId')));
    if (!a) return fail('آدرس انتخابی یافت نشد.');
    const stateId = int(q.get('orderStateId'));
    if (!data.states.some((s) => s.id_state === stateId)) return fail('وضعیت سفارش نامعتبر است.');
    let cart;
    try { cart = JSON.parse(q.get('orderCartData')); } catch (e) { cart = null; }
    if (!Array.isArray(cart) || !cart.length) return fail('سبد خرید خالی است.');
    // Each line against stock (lines of the same product or combination together), where the
    // product's stock rule (2) forbids selling more than there is; prices by the customer's group.
    const need = new Map(), short = new Set(), lines = [];
    for (const row of cart) {
      const p = product(int(row.idp)), qty = int(row.qty);
      const combo = p && p.combinations && p.combinations.find((x) => x.id_product_attribute === int(row.idpa));
      const held = p && (p.combinations ? combo : p);
      if (!held || qty < 1) { short.add(int(row.idp)); continue; }
      need.set(held, (need.get(held) || 0) + qty);
      if (p.stock === 2 && need.get(held) > held.quantity) short.add(p.id);
      lines.push({ idp: p.id, idpa: combo ? combo.id_product_attribute : 0, qty,
        price: unitPrice(p, c.id_group) + (combo ? combo.price_impact : 0), message: String(row.message || ''), held });
    }
    if (short.size) return fail('qty_error', [...short]);
    lines.forEach((l) => { l.held.quantity -= l.qty; delete l.held; });
    let reference;
    do {
      reference = Array.from({ length: 9 }, () => String.fromCharCode(65 + Math.floor(Math.random() * 26))).join('');
    } while (data.orders.some((o) => o.reference === reference));
    const date = now();
    data.orders.push({ id_order: nextId(data.orders, 'id_order'), reference, id_employee: type === 1 ? 0 : employee,
      id_customer: c.id, id_address: a.id_address, payment: int(q.get('orderMethodOptionId')), date,
      message: str(q, 'addOrderDesc'), states: [{ id_state: stateId, date_state: date }], cart: lines });
    return { result: 1, desc: reference, date, error_ids: [] };
  },
};

const server = http.createServer((req, res) => {
  let body = '';
  req.setEncoding('utf8');
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const [pathname, search = ''] = req.url.split('?');
    const m = /\/webservice\/(\w+)\.php$/.exec(pathname);
    if (!m || !Object.hasOwn(handlers, m[1])) {
      res.writeHead(404, { 'Content-Type': 'text/plain; charset=utf-8' });
      return res.end('not found');
    }
    let answer;
    try {
      answer = handlers[m[1]](new URLSearchParams(search + '&' + body));
    } catch (e) {
      res.writeHead(500, { 'Content-Type': 'text/plain; charset=utf-8' });
      return res.end(String(e));
    }
    const text = typeof answer === 'string';
    res.writeHead(200, { 'Content-Type': (text ? 'text/plain' : 'application/json') + '; charset=utf-8' });
    res.end(text ? answer : JSON.stringify(answer));
  });
});

server.listen(int(process.argv[2]), '127.0.0.1', () => console.log('listening ' + server.address().port));

#!/usr/bin/env node
/*
 * Stand-in teacher of the HiLearning remote classroom (the teacher's classroom program commands
 * the students' machines, so a plain stand-in runs it here).
 *
 * It opens group GROUP on the MQTT broker (TLS, trusting --ca) and in the blob service (a
 * container named GROUP), then follows the app's protocol (topics as the core-service stand-in's
 * join-group answer names them, hl/GROUP/...):
 *   student -> teacher on hl/GROUP/up/&$.to={...}  (the app appends the target to sendMsg)
 *     {"getbroadcast":""}   -> Announce (Host, group name and tag, GroupAPI, MemberList)
 *     {"getkeepMessage":0}  -> the last State again
 *     {"logout":""}         -> the member leaves
 *     {"directmethod":HOST} -> MemberBinding -> BindingSuccess (MemberID, SubGroup, SubGroupTag);
 *                              Message -> a reply; State.Get -> State; IRS.Answer, Page.Push,
 *                              Beam.Push (the photo is fetched from the blob service), Pong,
 *                              RegisterSuccess, CtrlResource: logged
 *   student twin patch on hl/GROUP/twin/patch/DEVICE: logged
 *   teacher -> students on hl/GROUP/down: envelopes {Action, Sender, Timestamp, Payload}
 * With --auto, a member that registers gets a question (State) and a pushed page.
 *
 * Control (JSON over HTTP on 127.0.0.1:PORT, for tests and people):
 *   POST /state   {"beam":false,"irs":true,"timer":false,"id":1,"type":"single","options":4}
 *   POST /pages   {"title":"Page","count":1}   uploads generated PNG pages, then Page.Push
 *   POST /message {"text":"..."}   POST /close   POST /restart   POST /ping
 *   POST /drop    takes over each member's MQTT client id, so the broker drops that link
 *   GET  /log     what the students sent: [{"topic","target","action","sender","payload",...}]
 *
 * Start: node stubs/teacher/teacher.js --group 123456 --ca /tmp/aclassone-classroom/ca.pem
 * (--port 0 picks a free port; prints "listening on http://127.0.0.1:PORT" once the group is open).
 * Needs `npm install` in this folder (mqtt) and the hosts of hosts.py.
 */
'use strict';

const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const zlib = require('zlib');
const mqtt = require('mqtt');

const AZURITE_ACCOUNT = 'devstoreaccount1';
// Azurite's well-known development key (public, documented by Azurite).
const AZURITE_KEY = 'Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==';

function options(argv) {
    const cfg = {
        group: '', port: 0, ca: '/tmp/aclassone-classroom/ca.pem', broker: 'mqtts://127.0.0.1:8883',
        blob: 'http://127.0.0.1:10000/' + AZURITE_ACCOUNT, topics: 'hl/{group}', name: 'Ms. Lin',
        className: 'Grade 7 Science', groupApi: 2, auto: false,
    };
    for (let i = 2; i < argv.length; i++) {
        const key = argv[i].replace(/^--/, '').replace(/-([a-z])/g, (m, c) => c.toUpperCase());
        if (key === 'auto') cfg.auto = true;
        else cfg[key] = argv[++i];
    }
    if (!cfg.group) throw new Error('--group is required');
    cfg.port = Number(cfg.port);
    cfg.groupApi = Number(cfg.groupApi);
    cfg.topics = cfg.topics.replace('{group}', cfg.group);
    return cfg;
}

/** Account SAS for the blob service, as the core-service stand-in signs it. */
function accountSas(account, key) {
    const [sv, ss, srt, sp, se, spr] = ['2019-02-02', 'b', 'sco', 'rwdlacup', '2099-12-31T00:00:00Z', 'https,http'];
    const toSign = [account, sp, ss, srt, '', se, '', spr, sv, ''].join('\n');
    const sig = crypto.createHmac('sha256', Buffer.from(key, 'base64')).update(toSign, 'utf8').digest('base64');
    return '?' + new URLSearchParams({ sv, ss, srt, sp, se, spr, sig }).toString();
}

/** A plain PNG (stripes of two colours) made here, so no picture file is needed. */
function png(width, height, colour, stripe) {
    const crcTable = Array.from({ length: 256 }, (_, n) => {
        let c = n;
        for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
        return c >>> 0;
    });
    const crc = (buf) => {
        let c = 0xffffffff;
        for (const b of buf) c = crcTable[(c ^ b) & 0xff] ^ (c >>> 8);
        return (c ^ 0xffffffff) >>> 0;
    };
    const chunk = (type, data) => {
        const len = Buffer.alloc(4);
        len.writeUInt32BE(data.length);
        const body = Buffer.concat([Buffer.from(type, 'ascii'), data]);
        const sum = Buffer.alloc(4);
        sum.writeUInt32BE(crc(body));
        return Buffer.concat([len, body, sum]);
    };
    const header = Buffer.alloc(13);
    header.writeUInt32BE(width, 0);
    header.writeUInt32BE(height, 4);
    header.set([8, 2, 0, 0, 0], 8);
    const rows = [];
    for (let y = 0; y < height; y++) {
        const row = Buffer.alloc(1 + width * 3);
        const c = Math.floor(y / 40) % 2 ? stripe : colour;
        for (let x = 0; x < width; x++) row.set(c, 1 + x * 3);
        rows.push(row);
    }
    return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', header),
        chunk('IDAT', zlib.deflateSync(Buffer.concat(rows))), chunk('IEND', Buffer.alloc(0))]);
}

class Teacher {
    constructor(cfg) {
        this.cfg = cfg;
        this.sas = accountSas(AZURITE_ACCOUNT, AZURITE_KEY);
        this.members = new Map();   // account id -> {MemberID, Name, DeviceID, online}
        this.log = [];
        this.state = null;
        this.lastTimestamp = 0;
        this.pageCount = 0;
    }

    blobUrl(name) {
        return this.cfg.blob + '/' + this.cfg.group + (name ? '/' + encodeURIComponent(name) : '');
    }

    async openContainer() {
        const res = await fetch(this.blobUrl('') + this.sas + '&restype=container', { method: 'PUT' });
        if (res.status !== 201 && res.status !== 409) throw new Error('container: HTTP ' + res.status);
    }

    start() {
        return new Promise((resolve, reject) => {
            this.client = mqtt.connect(this.cfg.broker, {
                clientId: 'teacher-' + this.cfg.group + '-' + process.pid, username: 'teacher',
                ca: fs.readFileSync(this.cfg.ca), rejectUnauthorized: true, reconnectPeriod: 1000,
            });
            this.client.once('error', reject);
            this.client.on('message', (topic, message) => this.arrived(topic, message.toString('utf8')));
            this.client.once('connect', () => {
                const t = this.cfg.topics;
                this.client.subscribe([t + '/up/#', t + '/twin/patch/#'], { qos: 1 }, (err) => err ? reject(err) : resolve());
            });
        }).then(() => this.openContainer());
    }

    /** Each envelope gets its own, rising ms timestamp: the app drops a repeated one. */
    timestamp() {
        this.lastTimestamp = Math.max(Date.now(), this.lastTimestamp + 1);
        return this.lastTimestamp;
    }

    send(action, payload) {
        const envelope = { Action: action, Sender: 'teacher', Timestamp: this.timestamp() };
        if (payload !== undefined) envelope.Payload = payload;
        this.client.publish(this.cfg.topics + '/down', JSON.stringify(envelope), { qos: 1 });
        return envelope;
    }

    arrived(topic, text) {
        const at = topic.indexOf('&$.to=');
        let target = {};
        if (at >= 0) {
            try { target = JSON.parse(topic.substring(at + 6)); } catch (e) { target = {}; }
        }
        let envelope = {};
        try { envelope = JSON.parse(text); } catch (e) { envelope = {}; }
        if (topic.indexOf('/twin/patch/') >= 0) {
            this.record({ topic, action: 'UpdateTag', payload: envelope });
            return;
        }
        const entry = { topic, target, action: envelope.Action || '', sender: envelope.Sender || '',
            timestamp: envelope.Timestamp || 0, payload: envelope.Payload || null };
        if ('getbroadcast' in target) {
            entry.action = 'getbroadcast';
            this.record(entry);
            this.announce();
        } else if ('getkeepMessage' in target) {
            entry.action = 'getkeepMessage';
            this.record(entry);
            if (this.state) this.send('State', this.state);
        } else if ('logout' in target) {
            this.record(entry);
            const member = this.members.get(entry.sender);
            if (member) member.online = false;
        } else {
            this.command(entry).catch((e) => { entry.error = String(e); });
        }
    }

    record(entry) {
        entry.at = Date.now();
        this.log.push(entry);
    }

    announce() {
        const list = [...this.members.values()].map((m) => ({ MemberID: m.MemberID, Name: m.Name, SubGroup: m.SubGroup,
            Tag: { MemberTag: m.account, SubGroupTag: m.SubGroupTag } }));
        this.send('Announce', {
            Host: 'teacher', HostTag: 'host-' + this.cfg.group, HostSSID: '', HostIP: '127.0.0.1', HostName: this.cfg.name,
            GroupName: this.cfg.className, GroupMemberNum: list.length, GroupTag: 'group-' + this.cfg.group,
            VerifyMode: 'none', Pincode: 0, GroupAPI: this.cfg.groupApi, MemberList: list,
        });
    }

    async command(entry) {
        const p = entry.payload || {};
        switch (entry.action) {
            case 'MemberBinding': {
                let member = this.members.get(entry.sender);
                if (!member) {
                    const seat = this.members.size + 1;
                    member = { account: entry.sender, MemberID: seat, SubGroup: 'Group ' + String.fromCharCode(64 + Math.ceil(seat / 4)),
                        SubGroupTag: 'subgroup-' + Math.ceil(seat / 4) };
                    this.members.set(entry.sender, member);
                }
                Object.assign(member, { Name: p.MemberName || entry.sender, DeviceID: p.DeviceID || '', online: true });
                this.record(entry);
                this.send('BindingSuccess', { MemberID: member.MemberID, SubGroup: member.SubGroup, SubGroupTag: member.SubGroupTag });
                break;
            }
            case 'RegisterSuccess':
                this.record(entry);
                if (this.cfg.auto) {
                    this.sendState({ id: 1, type: 'single', options: 4 });
                    await this.pushPages({ title: 'Lesson 1', count: 1 });
                }
                break;
            case 'Message':
                this.record(entry);
                this.send('Message', { Text: 'Teacher: I got "' + ((p.Text) || '') + '"' });
                break;
            case 'State.Get':
                this.record(entry);
                if (this.state) this.send('State', this.state);
                break;
            case 'Page.Push':
            case 'Beam.Push': {
                // The photo is in the group's container under SourceName: fetch it to see it came.
                const item = (p.PageList || [])[0] || {};
                const res = await fetch(this.blobUrl(item.SourceName || '') + this.sas);
                entry.blobStatus = res.status;
                entry.blobBytes = res.ok ? (await res.arrayBuffer()).byteLength : 0;
                this.record(entry);
                break;
            }
            default:
                this.record(entry);
        }
    }

    sendState(body) {
        const options = Number(body.options === undefined ? 4 : body.options);
        this.state = {
            Beam: Boolean(body.beam), Timer: Boolean(body.timer), IRS: body.irs === undefined ? true : Boolean(body.irs),
            Question: { Id: Number(body.id || 1), Anstype: body.type || 'single',
                OptionList: Array.from({ length: options }, (_, i) => String.fromCharCode(65 + i)) },
        };
        return this.send('State', this.state);
    }

    async pushPages(body) {
        const count = Number(body.count || 1);
        const list = [];
        for (let i = 0; i < count; i++) {
            this.pageCount++;
            const name = 'page_' + this.timestamp() + '_' + this.pageCount + '.png';
            const colour = [[66, 133, 244], [52, 168, 83], [251, 188, 5]][this.pageCount % 3];
            const res = await fetch(this.blobUrl(name) + this.sas, { method: 'PUT',
                headers: { 'x-ms-blob-type': 'BlockBlob', 'Content-Type': 'image/png' }, body: png(480, 360, colour, [158, 158, 158]) });
            if (res.status !== 201) throw new Error('page upload: HTTP ' + res.status);
            list.push({ FileName: name, SourceName: name });
        }
        return this.send('Page.Push', { PagesID: crypto.randomUUID(), PagesTitle: body.title || 'Page', PageList: list });
    }

    /** A second connection with a member's client id makes the broker close the member's one. */
    async drop() {
        const ids = [...this.members.values()].filter((m) => m.online && m.DeviceID).map((m) => m.DeviceID);
        for (const id of ids) {
            await new Promise((resolve) => {
                const c = mqtt.connect(this.cfg.broker, { clientId: id, ca: fs.readFileSync(this.cfg.ca), reconnectPeriod: 0 });
                c.once('connect', () => c.end(true, resolve));
                c.once('error', () => c.end(true, resolve));
            });
        }
        return { dropped: ids };
    }
}

function serve(teacher) {
    const routes = {
        'POST /state': (b) => teacher.sendState(b),
        'POST /pages': (b) => teacher.pushPages(b),
        'POST /message': (b) => teacher.send('Message', { Text: b.text || '' }),
        'POST /close': () => teacher.send('GroupClose', { GroupNum: teacher.cfg.group }),
        'POST /restart': () => teacher.send('Restart'),
        'POST /ping': () => teacher.send('Ping'),
        'POST /drop': () => teacher.drop(),
        'GET /log': () => teacher.log,
    };
    const server = http.createServer((req, res) => {
        let data = '';
        req.on('data', (d) => { data += d; });
        req.on('end', async () => {
            const route = routes[req.method + ' ' + req.url.split('?')[0]];
            let status = 200;
            let out;
            try {
                if (!route) { status = 404; out = { error: 'no such path' }; }
                else out = await route(data ? JSON.parse(data) : {});
            } catch (e) {
                status = 500;
                out = { error: String(e) };
            }
            res.writeHead(status, { 'Content-Type': 'application/json' });
            res.end(JSON.stringify(out === undefined ? {} : out));
        });
    });
    server.listen(teacher.cfg.port, '127.0.0.1', () => {
        console.log('listening on http://127.0.0.1:' + server.address().port);
    });
}

const teacher = new Teacher(options(process.argv));
teacher.start().then(() => serve(teacher), (e) => {
    console.error('the group could not be opened: ' + e);
    process.exit(1);
});
process.on('SIGTERM', () => process.exit(0));

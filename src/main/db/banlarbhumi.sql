-- The database bundled with the app as assets/banlarbhumi.db (the build runs this script).
-- Codes: district 2 digits, block 3, mouza 4; a mouza's IDN is the three joined, e.g. 120340567.
PRAGMA user_version = 1;
CREATE TABLE district (code TEXT PRIMARY KEY, name_en TEXT, name_bn TEXT, name_hi TEXT);
CREATE TABLE block (dist_code TEXT, code TEXT, name_en TEXT, name_bn TEXT, name_hi TEXT, PRIMARY KEY (dist_code, code));
CREATE TABLE mouza (dist_code TEXT, block_code TEXT, code TEXT, name_en TEXT, name_bn TEXT, name_hi TEXT,
    PRIMARY KEY (dist_code, block_code, code));
CREATE TABLE category (code TEXT PRIMARY KEY, name TEXT);
CREATE TABLE purpose (code TEXT PRIMARY KEY, name TEXT);

INSERT INTO district VALUES
    ('12', 'Purba Bardhaman', 'পূর্ব বর্ধমান', 'पूर्व बर्धमान'),
    ('17', 'Nadia', 'নদিয়া', 'नदिया'),
    ('19', 'Hooghly', 'হুগলি', 'हुगली');
INSERT INTO block VALUES
    ('12', '034', 'Kalna-I', 'কালনা-১', 'कालना-I'),
    ('12', '035', 'Memari-I', 'মেমারি-১', 'मेमारी-I'),
    ('17', '051', 'Krishnanagar-I', 'কৃষ্ণনগর-১', 'कृष्णनगर-I'),
    ('17', '052', 'Santipur', 'শান্তিপুর', 'शांतिपुर'),
    ('19', '010', 'Singur', 'সিঙ্গুর', 'सिंगूर');
INSERT INTO mouza VALUES
    ('12', '034', '0567', 'Baidyapur', 'বৈদ্যপুর', 'बैद्यपुर'),
    ('12', '034', '0568', 'Dhatrigram', 'ধাত্রীগ্রাম', 'धात्रीग्राम'),
    ('12', '035', '0101', 'Memari', 'মেমারি', 'मेमारी'),
    ('17', '051', '0201', 'Bhatjangla', 'ভাতজাংলা', 'भातजांगला'),
    ('17', '052', '0301', 'Phulia', 'ফুলিয়া', 'फुलिया'),
    ('19', '010', '0011', 'Singur', 'সিঙ্গুর', 'सिंगूर'),
    ('19', '010', '0012', 'Gopalnagar', 'গোপালনগর', 'गोपालनगर');
INSERT INTO category VALUES ('06', 'Conversion'), ('07', 'Mutation');
INSERT INTO purpose VALUES ('01', 'Agriculture'), ('02', 'Residential'), ('03', 'Commercial'), ('04', 'Industrial');

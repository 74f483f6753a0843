-- Main database of the guide (app id 1427): schema and a small data set for one map area,
-- the old town of Tallinn, about 3 x 3 km (latitude 59.424..59.451, longitude 24.720..24.773).
-- Places, menus and texts are invented. build_assets.sh turns this file into
-- src/main/assets/en/main.sqlite; the replacement server in stubs/ reads it as well.
-- Plain SQLite SQL; the two *_virtual tables are fts4 full-text tables.

CREATE TABLE version (sqlite INTEGER);
INSERT INTO version VALUES (3);

-- Settings a guide's start JSON hands to the app (map centre, zoom, borders, phone).
CREATE TABLE app_settings (key TEXT PRIMARY KEY, value TEXT);
INSERT INTO app_settings VALUES
 ('latitude_center', '59.4375'), ('longitude_center', '24.7465'), ('map_zoom', '15'),
 ('map_border_left', '24.720'), ('map_border_right', '24.773'),
 ('map_border_top', '59.451'), ('map_border_bottom', '59.424'),
 ('telephone', '+3726000000');

-- Main screen. type is an IntentChooser type; url is what that type reads (a map_id for "map",
-- a page for static/product/product_page/contact/webview/picture/apps_relations, an address for
-- link/site, a package for link_to_single_guide, a phone for tel, an e-mail for email/contact_us).
CREATE TABLE main_menu (id INTEGER PRIMARY KEY, title TEXT, type TEXT, url TEXT, icon_url TEXT,
 button_id TEXT, buttons_order INTEGER);
INSERT INTO main_menu VALUES
 (1, 'Map', 'main', '', 'http://app.vendor.example/icons/main.png', '', 1),
 (2, 'Sights', 'map', '1', 'http://app.vendor.example/icons/cat_1.png', '1', 2),
 (3, 'Museums', 'map', '2', 'http://app.vendor.example/icons/cat_2.png', '2', 3),
 (4, 'Food & Drink', 'map', '3', 'http://app.vendor.example/icons/cat_3.png', '3', 4),
 (5, 'Hotels', 'map', '4', 'http://app.vendor.example/icons/cat_4.png', '4', 5),
 (6, 'All categories', 'categories_list', '', 'http://app.vendor.example/icons/categories.png', '', 6),
 (7, 'Search', 'search', '', 'http://app.vendor.example/icons/search.png', '', 7),
 (8, 'Favorites', 'favorites', '', 'http://app.vendor.example/icons/favorites.png', '', 8),
 (9, 'My map', 'mymap', '', 'http://app.vendor.example/icons/mymap.png', '', 9),
 (10, 'Edit my places', 'map_editable', '', 'http://app.vendor.example/icons/edit.png', '', 10),
 (11, 'My routes', 'route', '', 'http://app.vendor.example/icons/route.png', '', 11),
 (12, 'Directions', 'routing', '', 'http://app.vendor.example/icons/routing.png', '', 12),
 (13, 'Plan a day', 'separator', '', '', '', 13),
 (14, 'About the old town', 'static', 'http://app.vendor.example/api/getPage/id/1', 'http://app.vendor.example/icons/static.png', '', 14),
 (15, 'Old town map poster', 'picture', 'http://app.vendor.example/img/poster.png', 'http://app.vendor.example/icons/picture.png', '', 15),
 (16, 'Souvenir shop', 'product', 'http://app.vendor.example/catalog/api/getList/appId/1427', 'http://app.vendor.example/icons/product.png', '', 16),
 (17, 'City card', 'product_page', 'http://app.vendor.example/catalog/api/getProduct/id/1', 'http://app.vendor.example/icons/product_page.png', '', 17),
 (18, 'Cart', 'busket', '', 'http://app.vendor.example/icons/busket.png', '', 18),
 (19, 'Flights', 'flights', '', 'http://app.vendor.example/icons/flights.png', '', 19),
 (20, 'Offers', 'invitation', '', 'http://app.vendor.example/icons/invitation.png', '', 20),
 (21, 'Tourist offices', 'contact', 'http://app.vendor.example/api/getContacts/appId/1427', 'http://app.vendor.example/icons/contact.png', '', 21),
 (22, 'Events calendar', 'webview', 'http://app.vendor.example/pages/events.html', 'http://app.vendor.example/icons/webview.png', '', 22),
 (23, 'City news', 'link', 'http://app.vendor.example/news', 'http://app.vendor.example/icons/link.png', '', 23),
 (24, 'Guide website', 'site', 'http://app.vendor.example/', 'http://app.vendor.example/icons/site.png', '', 24),
 (25, 'More guides', 'apps_relations', 'http://app.vendor.example/api/getApps/appId/1427', 'http://app.vendor.example/icons/apps.png', '', 25),
 (26, 'Other regions', 'easy_apps_relations', '', 'http://app.vendor.example/icons/regions.png', '', 26),
 (27, 'Harbour guide', 'link_to_single_guide', 'com.example.harbourguide', 'http://app.vendor.example/icons/guide.png', '', 27),
 (28, 'Add your company', 'add_company', '', 'http://app.vendor.example/icons/add_company.png', '', 28),
 (29, 'Call the info line', 'call', '', 'http://app.vendor.example/icons/call.png', '', 29),
 (30, 'Taxi', 'tel', '+3726001111', 'http://app.vendor.example/icons/tel.png', '', 30),
 (31, 'Write to us', 'email', 'info@vendor.example', 'http://app.vendor.example/icons/email.png', '', 31),
 (32, 'Ask a question', 'contact_us', 'guide@vendor.example', 'http://app.vendor.example/icons/contact_us.png', '', 32),
 (33, 'Rate the app', 'review', '', 'http://app.vendor.example/icons/review.png', '', 33),
 (34, 'Remove ads', 'premium_access', '', 'http://app.vendor.example/icons/premium.png', '', 34),
 (35, 'Settings', 'settings', '', 'http://app.vendor.example/icons/settings.png', '', 35);

-- Drawer. SubActivity hides the types map, flights, map_editable, search, routing, link, review
-- and adds its own invitation and premium_access items, so those two are left out here.
CREATE TABLE left_menu (id INTEGER PRIMARY KEY, item_name TEXT, item_type TEXT, item_url TEXT,
 button_id TEXT, button_index INTEGER);
INSERT INTO left_menu (item_name, item_type, item_url, button_id, button_index)
 SELECT title, type, url, button_id, buttons_order FROM main_menu
 WHERE type NOT IN ('separator', 'invitation', 'premium_access');

-- Place categories. type_id: 4 sights, 3 museums, 1 food, 19 hotels, 2 shopping, 5 parks.
CREATE TABLE map_list (map_id TEXT PRIMARY KEY, map_name TEXT, type_id TEXT);
INSERT INTO map_list VALUES
 ('1', 'Sights', '4'), ('2', 'Museums', '3'), ('3', 'Food & Drink', '1'),
 ('4', 'Hotels', '19'), ('5', 'Shopping', '2'), ('6', 'Parks', '5');

-- Text licences, looked up by markers.descriptionAuthor.
CREATE TABLE markers_license (authorId TEXT PRIMARY KEY, author TEXT, authorUrl TEXT, license TEXT);
INSERT INTO markers_license VALUES
 ('editors', 'Old Town Guide editors', 'http://app.vendor.example/editors',
  'Text licensed under <a href="http://app.vendor.example/license/by-sa">CC BY-SA 3.0</a>'),
 ('citywiki', 'City Wiki contributors', 'http://app.vendor.example/citywiki',
  'Text licensed under <a href="http://app.vendor.example/license/by-sa">CC BY-SA 3.0</a>');

CREATE TABLE markers (id INTEGER PRIMARY KEY, server_id INTEGER, name TEXT, latitude REAL,
 longitude REAL, icon_url TEXT, more_info_url TEXT, favorite INTEGER DEFAULT 0, map_id TEXT,
 map_name TEXT, author TEXT, gallery_author TEXT, gallery TEXT, user_point INTEGER DEFAULT 0,
 address TEXT, description TEXT, tel_ext TEXT, website TEXT, email TEXT, opening_hours TEXT,
 descriptionAuthor TEXT, descriptionUrl TEXT, ratingPlus INTEGER DEFAULT 0,
 ratingMinus INTEGER DEFAULT 0, recommended INTEGER DEFAULT 0);
INSERT INTO markers (server_id, name, latitude, longitude, map_id, address, description, tel_ext,
 website, email, opening_hours, descriptionAuthor, ratingPlus, ratingMinus, recommended) VALUES
 (1001, 'Town Hall Square Clock', 59.4372, 24.7453, '1', 'Raekoja plats 1', 'A painted clock above the square whose figures strike every quarter hour.', '', '', '', 'always open', 'editors', 12, 1, 1),
 (1002, 'Merchant Guild Tower', 59.4380, 24.7468, '1', 'Pikk 17', 'Slim stone tower with a narrow stair and a view over the red roofs.', '+3726100102', 'http://app.vendor.example/places/1002', '', '10:00-18:00', 'editors', 8, 0, 0),
 (1003, 'North Gate Bastion', 59.4425, 24.7495, '1', 'Pikk 70', 'Round artillery bastion that guarded the road to the harbour.', '', '', '', '10:00-17:00', 'citywiki', 6, 2, 0),
 (1004, 'Upper Town Viewpoint', 59.4376, 24.7392, '1', 'Kohtu 12', 'Terrace on the cliff edge with the best view of the lower town.', '', '', '', 'always open', 'editors', 21, 1, 1),
 (1005, 'Old Wall Walk', 59.4385, 24.7420, '1', 'Gümnaasiumi 3', 'A walk along the covered gallery of the town wall between three towers.', '+3726100105', '', '', '11:00-18:00', 'citywiki', 9, 1, 0),
 (1006, 'St. Brigid''s Chapel Ruins', 59.4335, 24.7505, '1', 'Vana-Posti 9', 'Roofless walls of a small chapel, now a quiet garden.', '', '', '', 'always open', 'citywiki', 3, 0, 0),
 (1007, 'Harbour Lighthouse Pier', 59.4478, 24.7610, '1', 'Sadama 25', 'Long pier ending in a small white light tower.', '', '', '', 'always open', 'editors', 5, 0, 0),
 (2001, 'City History Museum', 59.4368, 24.7441, '2', 'Vene 17', 'Seven centuries of the town told in a merchant house.', '+3726100201', 'http://app.vendor.example/places/2001', 'history@vendor.example', 'Tu-Su 10:00-18:00', 'editors', 14, 2, 1),
 (2002, 'Maritime Lantern Museum', 59.4412, 24.7480, '2', 'Lai 41', 'Ship lanterns, charts and a walk-in lighthouse lamp room.', '+3726100202', '', '', 'We-Su 11:00-17:00', 'editors', 7, 1, 0),
 (2003, 'Museum of Printing', 59.4359, 24.7478, '2', 'Müürivahe 22', 'Working hand presses; print your own postcard.', '+3726100203', '', '', 'Tu-Sa 10:00-17:00', 'citywiki', 4, 0, 0),
 (2004, 'Toy and Puppet House', 59.4390, 24.7455, '2', 'Lai 1', 'Old toys and marionettes, with shows on weekends.', '', '', '', 'daily 10:00-18:00', 'editors', 11, 0, 0),
 (2005, 'Kaar Modern Art Gallery', 59.4305, 24.7560, '2', 'Tartu mnt 4', 'Changing shows of young local artists.', '', 'http://app.vendor.example/places/2005', '', 'We-Su 12:00-19:00', 'citywiki', 2, 1, 0),
 (3001, 'Café Kuldne', 59.4365, 24.7460, '3', 'Suur-Karja 3', 'Cakes, marzipan and coffee in a vaulted room.', '+3726100301', '', '', 'daily 8:00-22:00', 'editors', 17, 3, 1),
 (3002, 'Old Mill Bakery', 59.4349, 24.7430, '3', 'Väike-Karja 8', 'Rye bread and cardamom buns straight from the oven.', '+3726100302', '', '', 'daily 7:00-19:00', 'editors', 9, 0, 0),
 (3003, 'Harbour Fish House', 59.4455, 24.7580, '3', 'Kalasadama 4', 'Smoked and fried fish by the water.', '+3726100303', '', '', 'daily 12:00-23:00', 'editors', 13, 2, 0),
 (3004, 'Linden Tree Bistro', 59.4330, 24.7440, '3', 'Harju 40', 'Seasonal plates under an old linden tree.', '+3726100304', '', '', 'daily 11:00-23:00', 'citywiki', 6, 1, 0),
 (3005, 'Cellar of Seven Barrels', 59.4377, 24.7475, '3', 'Olevimägi 5', 'Candle-lit cellar serving stews and local beer.', '+3726100305', '', '', 'daily 12:00-24:00', 'editors', 10, 4, 0),
 (3006, 'Green Spoon Kitchen', 59.4298, 24.7488, '3', 'Roosikrantsi 6', 'Vegetarian lunch plates and soups.', '', '', '', 'Mo-Fr 11:00-17:00', 'citywiki', 5, 0, 0),
 (4001, 'Hotel Tornide', 59.4395, 24.7438, '4', 'Laboratooriumi 11', 'Small hotel in three medieval houses by the wall.', '+3726100401', 'http://app.vendor.example/places/4001', 'stay@vendor.example', 'reception 24h', 'editors', 7, 0, 0),
 (4002, 'Seaside Lodge', 59.4470, 24.7525, '4', 'Kalaranna 2', 'Rooms with a view of the bay.', '+3726100402', '', '', 'reception 24h', 'editors', 3, 1, 0),
 (4003, 'Station Inn', 59.4405, 24.7370, '4', 'Toompuiestee 35', 'Simple rooms next to the railway station.', '+3726100403', '', '', 'reception 7:00-23:00', 'citywiki', 2, 2, 0),
 (4004, 'Rotermann Suites', 59.4390, 24.7560, '4', 'Rotermanni 9', 'Apartments in a converted brick warehouse.', '+3726100404', '', '', 'reception 8:00-22:00', 'citywiki', 4, 0, 0),
 (5001, 'Amber Corner', 59.4363, 24.7469, '5', 'Viru 10', 'Amber jewellery and small gifts.', '+3726100501', '', '', 'daily 10:00-20:00', 'editors', 3, 1, 0),
 (5002, 'Linen and Wool Market', 59.4343, 24.7462, '5', 'Müürivahe 15', 'Stalls with knitted sweaters and linen along the wall.', '', '', '', 'daily 10:00-18:00', 'editors', 8, 0, 1),
 (5003, 'Central Book House', 59.4330, 24.7520, '5', 'Pärnu mnt 10', 'Books, maps and postcards of the city.', '+3726100503', '', '', 'Mo-Sa 9:00-20:00', 'citywiki', 2, 0, 0),
 (5004, 'Station Farmers Market', 59.4415, 24.7365, '5', 'Kopli 1', 'Fresh berries, smoked fish and honey.', '', '', '', 'daily 8:00-18:00', 'citywiki', 6, 1, 0),
 (6001, 'Tower Meadow Park', 59.4400, 24.7400, '6', 'Põhja pst 2', 'Lawns below the towers, tulips in May.', '', '', '', 'always open', 'editors', 7, 0, 0),
 (6002, 'Snell Pond Garden', 59.4375, 24.7370, '6', 'Toompuiestee 10', 'Pond with ducks in the old moat.', '', '', '', 'always open', 'citywiki', 4, 0, 0),
 (6003, 'Harju Hill Park', 59.4355, 24.7418, '6', 'Harju 1', 'Small hill with a sledging slope in winter.', '', '', '', 'always open', 'citywiki', 3, 1, 0),
 (6004, 'Sea Promenade', 59.4465, 24.7650, '6', 'Reidi tee 1', 'Seaside path for walking and cycling.', '', '', '', 'always open', 'editors', 5, 0, 0);
UPDATE markers SET
 map_name = (SELECT map_name FROM map_list WHERE map_list.map_id = markers.map_id),
 icon_url = 'http://app.vendor.example/icons/cat_' || map_id || '.png',
 more_info_url = 'http://app.vendor.example/map/api/getObject/id/' || server_id,
 descriptionUrl = 'http://app.vendor.example/texts/' || server_id,
 author = 'Old Town Guide';

-- Pictures of a place (the contact page gallery, served through more_info_url).
CREATE TABLE gallery (id INTEGER PRIMARY KEY, server_id INTEGER, picture_url TEXT, author TEXT,
 pictureLicense TEXT, authorLink TEXT, picLink TEXT);
INSERT INTO gallery (server_id, author) VALUES
 (1001, 'K. Tamm'), (1001, 'L. Mets'), (1002, 'K. Tamm'), (1003, 'A. Saar'), (1004, 'L. Mets'),
 (1004, 'A. Saar'), (1004, 'K. Tamm'), (1005, 'A. Saar'), (2001, 'L. Mets'), (2001, 'K. Tamm'),
 (2002, 'A. Saar'), (2004, 'L. Mets'), (3001, 'K. Tamm'), (3005, 'A. Saar'), (4001, 'L. Mets'),
 (6001, 'K. Tamm');
UPDATE gallery SET
 picture_url = 'http://app.vendor.example/img/places/' || server_id || '_' || id || '.png',
 pictureLicense = 'CC BY-SA 3.0',
 authorLink = 'http://app.vendor.example/authors/' || replace(replace(author, '. ', ''), ' ', ''),
 picLink = 'http://app.vendor.example/img/places/' || server_id || '_' || id;
UPDATE markers SET
 gallery = (SELECT picture_url FROM gallery g WHERE g.server_id = markers.server_id ORDER BY id LIMIT 1),
 gallery_author = (SELECT author FROM gallery g WHERE g.server_id = markers.server_id ORDER BY id LIMIT 1);

CREATE VIRTUAL TABLE markers_virtual USING fts4(name, latitude, longitude, server_id);
INSERT INTO markers_virtual SELECT name, latitude, longitude, server_id FROM markers;

-- Address search: the places' own addresses plus some plain street addresses (no name, no id).
CREATE VIRTUAL TABLE address_virtual USING fts4(name, msa_address, latitude, longitude, server_id);
INSERT INTO address_virtual SELECT name, address, latitude, longitude, server_id FROM markers;
INSERT INTO address_virtual VALUES
 ('', 'Pikk 2', 59.4383, 24.7461, ''), ('', 'Pikk 36', 59.4398, 24.7474, ''),
 ('', 'Lai 20', 59.4400, 24.7448, ''), ('', 'Vene 5', 59.4376, 24.7462, ''),
 ('', 'Viru 3', 59.4367, 24.7464, ''), ('', 'Harju 13', 59.4352, 24.7445, ''),
 ('', 'Toompea 1', 59.4359, 24.7375, ''), ('', 'Narva mnt 7', 59.4370, 24.7570, ''),
 ('', 'Mere pst 5', 59.4400, 24.7530, ''), ('', 'Sadama 9', 59.4445, 24.7590, '');

-- Catalog (ProductsActivity list and ProductPageActivity page).
CREATE TABLE products (product_id TEXT PRIMARY KEY, product_name TEXT, product_price TEXT,
 product_special_price TEXT, product_pic TEXT, product_text TEXT);
INSERT INTO products VALUES
 ('1', 'City card, 24 hours', '32', '29', 'http://app.vendor.example/img/products/1.png', 'Free entry to the museums and free public transport for one day.'),
 ('2', 'City card, 72 hours', '58', '', 'http://app.vendor.example/img/products/2.png', 'Free entry to the museums and free public transport for three days.'),
 ('3', 'Old town walking tour', '15', '', 'http://app.vendor.example/img/products/3.png', 'Two hours with a local guide, starting at the Town Hall Square.'),
 ('4', 'Amber pendant', '24', '19', 'http://app.vendor.example/img/products/4.png', 'Hand-polished Baltic amber on a silver chain.'),
 ('5', 'Wool mittens', '18', '', 'http://app.vendor.example/img/products/5.png', 'Knitted mittens with the traditional star pattern.'),
 ('6', 'Old town map poster', '9', '', 'http://app.vendor.example/img/products/6.png', 'Illustrated map of the old town, 50 x 70 cm.');
CREATE TABLE product_parameters (id INTEGER PRIMARY KEY, product_id TEXT, title TEXT);
INSERT INTO product_parameters (product_id, title) VALUES
 ('1', 'Valid 24 hours from the first use'), ('1', '40 museums and sights'),
 ('2', 'Valid 72 hours from the first use'), ('2', '40 museums and sights'),
 ('3', 'Daily at 11:00'), ('3', 'English and German'),
 ('4', 'Length 45 cm'), ('5', 'Sizes S, M, L'), ('6', 'Paper 200 g/m2');

-- Text pages (StaticPageActivity).
CREATE TABLE static_pages (id INTEGER PRIMARY KEY, title TEXT, text TEXT, pic_url TEXT);
INSERT INTO static_pages VALUES
 (1, 'About the old town', 'The old town grew around a harbour and a hill fortress. Its walls, towers and merchant houses survive almost whole, and most sights are a short walk apart.', 'http://app.vendor.example/img/pages/1.png'),
 (2, 'Getting around', 'The old town is best seen on foot. Trams stop at the Viru gate and at the railway station; taxis wait at the Freedom Square.', 'http://app.vendor.example/img/pages/2.png');

-- Ready-made walking routes offered for download; stops are places by server_id, in order.
CREATE TABLE tour_routes (id INTEGER PRIMARY KEY, name TEXT, description TEXT);
INSERT INTO tour_routes VALUES
 (1, 'Towers and walls', 'Two hours along the town wall, from the lower town up the hill.'),
 (2, 'Harbour and museums', 'Half a day from the square down to the sea.');
CREATE TABLE tour_route_points (route_id INTEGER, server_id INTEGER, my_order INTEGER);
INSERT INTO tour_route_points VALUES
 (1, 1001, 0), (1, 1002, 1), (1, 1005, 2), (1, 6001, 3), (1, 1004, 4),
 (2, 1001, 0), (2, 2004, 1), (2, 2002, 2), (2, 1003, 3), (2, 1007, 4), (2, 3003, 5);

-- The cart lives in the main database; it starts empty.
CREATE TABLE orders (id INTEGER PRIMARY KEY AUTOINCREMENT, product_id TEXT, product_name TEXT,
 price TEXT, amount TEXT, sent INTEGER DEFAULT 0, icon_url TEXT);

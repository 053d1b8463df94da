#!/usr/bin/env python3
"""Builds src/main/assets/db/ShapingDiet.db, the database the app copies on its first start.

Schema version 4 (user_version = 4) as the queries of ShapingDietDatabase and DatabaseHelper read it.
Foods have ids above 10000 and dishes below; each category owns the ids Code_first..Code_last,
level 1 categories hold level 2 ones. Values are per 100 g: proteins, fats, mono- and disaccharides,
starch (g), iron, vitamin C (mg), energy (kcal). Norms: Sex 0 male, 1 female; Group_activity 1..5.
Run from the project root: python3 tools/make_db.py
"""
import os
import sqlite3

OUT = os.path.join(os.path.dirname(__file__), "..", "src", "main", "assets", "db", "ShapingDiet.db")

SCHEMA = """
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('ru_RU');
CREATE TABLE Food_category (_id INTEGER PRIMARY KEY, Name TEXT, Code_first NUMERIC, Code_last NUMERIC, Level NUMERIC);
CREATE TABLE Dishes_category (_id INTEGER PRIMARY KEY, Name TEXT, Code_first NUMERIC, Code_last NUMERIC, Level NUMERIC);
CREATE TABLE Food (_id INTEGER PRIMARY KEY, Name TEXT, Proteins NUMERIC, Fats NUMERIC, monosacchar NUMERIC,
 starch NUMERIC, iron NUMERIC, VitaminC NUMERIC, Energy NUMERIC, Weight NUMERIC, Black NUMERIC);
CREATE TABLE Dishes (_id INTEGER PRIMARY KEY, Name TEXT, Structure TEXT, Proteins NUMERIC, Fats NUMERIC,
 monosacchar NUMERIC, starch NUMERIC, iron NUMERIC, VitaminC NUMERIC, Energy NUMERIC, Weight NUMERIC,
 PhaseInd NUMERIC, Black NUMERIC);
CREATE TABLE Norms (_id INTEGER PRIMARY KEY, Sex NUMERIC, Group_activity NUMERIC, Early_age NUMERIC,
 Finite_age NUMERIC, Proteins NUMERIC, Fats NUMERIC, monosacchar NUMERIC, starch NUMERIC);
CREATE TABLE Last (_id INTEGER PRIMARY KEY, Code NUMERIC, Time NUMERIC);
CREATE TABLE Favorite (_id INTEGER PRIMARY KEY, Code NUMERIC, Time NUMERIC);
CREATE TABLE Diary (Weight NUMERIC, _id INTEGER PRIMARY KEY, Time NUMERIC, Code NUMERIC);
CREATE TABLE Training (_id INTEGER PRIMARY KEY, Time NUMERIC);
CREATE TABLE Menstruation (Type NUMERIC, _id INTEGER PRIMARY KEY, Time NUMERIC);
CREATE VIEW DiaryView AS SELECT Food._id AS _id, Diary._id, Time, Name, Fats*Diary.Weight/100 AS Fats,
 Proteins*Diary.Weight/100 AS Proteins, monosacchar*Diary.Weight/100 AS monosacchar,
 starch*Diary.Weight/100 AS starch, Energy*Diary.Weight/100 AS Energy, Diary.Weight AS Weight
 FROM Diary, Food where Diary.Code = Food._id UNION
 SELECT Dishes._id AS _id, Diary._id, Time, Name, Fats*Diary.Weight/100 AS Fats,
 Proteins*Diary.Weight/100 AS Proteins, monosacchar*Diary.Weight/100 AS monosacchar,
 starch*Diary.Weight/100 AS starch, Energy*Diary.Weight/100 AS Energy, Diary.Weight AS Weight
 FROM Diary, Dishes where Diary.Code = Dishes._id;
CREATE TRIGGER foods_update AFTER UPDATE OF _id ON Food BEGIN
 UPDATE Last SET Code=NEW._id WHERE Code=OLD._id; UPDATE Favorite SET Code=NEW._id WHERE Code=OLD._id;
 UPDATE Diary SET Code=NEW._id WHERE Code=OLD._id; END;
CREATE TRIGGER dishes_update AFTER UPDATE OF _id ON Dishes BEGIN
 UPDATE Last SET Code=NEW._id WHERE Code=OLD._id; UPDATE Favorite SET Code=NEW._id WHERE Code=OLD._id;
 UPDATE Diary SET Code=NEW._id WHERE Code=OLD._id; END;
"""

# (name, first, last, level)
FOOD_CATEGORIES = [
    ("молоко и молочные продукты", 10010, 19990, 1), ("молоко и кисломолочные продукты", 10010, 10990, 2),
    ("сыры и творог", 11000, 11990, 2),
    ("яйца", 20000, 20990, 1),
    ("мясо и мясные продукты", 30000, 39990, 1), ("говядина и свинина", 30000, 30490, 2),
    ("колбасы и мясные хлебы", 30500, 30990, 2), ("мясные консервы", 32000, 32990, 2), ("птица", 33000, 33990, 2),
    ("рыба и морепродукты", 40000, 49990, 1), ("рыба", 40000, 40990, 2), ("морепродукты", 41000, 41990, 2),
    ("хлеб и крупы", 50000, 59990, 1), ("хлеб", 50000, 50990, 2), ("крупы и макароны", 51000, 51990, 2),
    ("овощи", 60000, 69990, 1), ("овощные консервы", 62000, 62990, 2), ("свежие овощи", 65000, 65990, 2),
    ("зерновые консервы", 67000, 67990, 2),
    ("фрукты и ягоды", 70000, 79990, 1), ("свежие фрукты и ягоды", 70000, 70990, 2),
    ("компоты и соки", 72000, 72990, 2),
    ("сладости и закуски", 80000, 89990, 1), ("сладости", 80000, 80990, 2), ("закуски", 89000, 89990, 2),
]

# (id, name, proteins, fats, monosacchar, starch, iron, vitamin C, energy)
FOODS = [
    (10010, "молоко 3,2%", 2.9, 3.2, 4.7, 0, 0.1, 1.3, 59), (10020, "кефир 2,5%", 2.9, 2.5, 4.0, 0, 0.1, 0.7, 53),
    (10030, "ряженка", 2.8, 4.0, 4.2, 0, 0.1, 0.3, 67), (10040, "сметана 20%", 2.8, 20.0, 3.2, 0, 0.2, 0.4, 206),
    (11000, "сыр российский", 23.4, 30.0, 0, 0, 0.6, 0, 364), (11010, "творог 9%", 16.7, 9.0, 2.0, 0, 0.4, 0.5, 159),
    (11020, "брынза", 17.9, 20.1, 0, 0, 0.6, 0, 260),
    (20000, "яйцо куриное", 12.7, 11.5, 0.7, 0, 2.5, 0, 157), (20010, "яйцо перепелиное", 11.9, 13.1, 0.6, 0, 3.2, 0, 168),
    (30000, "говядина", 18.9, 12.4, 0, 0, 2.7, 0, 187), (30010, "телятина", 19.7, 1.2, 0, 0, 2.9, 0, 90),
    (30020, "свинина мясная", 14.3, 33.3, 0, 0, 1.9, 0, 357),
    (30500, "колбаса докторская", 12.8, 22.2, 1.5, 0, 1.7, 0, 257), (30510, "сосиски молочные", 11.0, 23.9, 0.4, 0, 1.7, 0, 266),
    (30900, "мясной хлеб ветчинный", 14.0, 18.0, 0, 1.5, 1.8, 0, 228), (30910, "мясной хлеб говяжий", 15.5, 17.0, 0, 1.5, 2.0, 0, 221),
    (30920, "мясной хлеб отдельный", 13.5, 20.5, 0, 1.5, 1.8, 0, 245),
    (32000, "говядина тушеная (конс.)", 16.8, 18.3, 0, 0, 2.2, 0, 232), (32170, "язык говяжий (конс.)", 17.0, 14.3, 0, 0, 3.5, 0, 197),
    (33000, "курица", 18.2, 18.4, 0, 0.7, 1.6, 1.8, 238), (33010, "индейка", 19.5, 22.0, 0, 0, 1.4, 0, 276),
    (40000, "треска", 16.0, 0.6, 0, 0, 0.7, 1.0, 69), (40010, "скумбрия", 18.0, 13.2, 0, 0, 1.7, 1.2, 191),
    (40020, "сельдь", 17.7, 19.5, 0, 0, 1.0, 0.7, 246),
    (41000, "креветки", 18.9, 2.2, 0, 0, 1.8, 1.5, 95), (41010, "кальмар", 18.0, 2.2, 0, 0, 1.1, 0, 100),
    (50000, "хлеб ржаной", 6.6, 1.2, 1.2, 32.9, 3.9, 0, 174), (50010, "батон нарезной", 7.5, 2.9, 2.8, 48.5, 1.6, 0, 262),
    (51000, "гречневая крупа", 12.6, 3.3, 1.1, 55.3, 6.7, 0, 313), (51010, "рис", 7.0, 1.0, 0.7, 71.3, 1.0, 0, 323),
    (51020, "овсяные хлопья", 11.9, 7.2, 1.3, 57.8, 3.6, 0, 352), (51030, "макароны", 10.4, 1.1, 1.5, 67.6, 1.6, 0, 337),
    (62000, "огурцы консервированные", 0.8, 0.1, 1.3, 0, 0.5, 5.0, 11), (62500, "зеленый горошек (конс.)", 3.1, 0.2, 1.4, 5.1, 0.7, 10.0, 40),
    (65000, "картофель", 2.0, 0.4, 1.3, 15.0, 0.9, 20.0, 77), (65010, "зеленый горошек свежий", 5.0, 0.2, 6.0, 6.8, 0.7, 25.0, 73),
    (65020, "капуста белокочанная", 1.8, 0.1, 4.6, 0.1, 0.6, 45.0, 27), (65030, "морковь", 1.3, 0.1, 6.5, 0.2, 0.7, 5.0, 32),
    (65040, "огурец", 0.8, 0.1, 2.5, 0.1, 0.6, 10.0, 14), (65050, "помидор", 1.1, 0.2, 3.5, 0.3, 0.9, 25.0, 20),
    (65060, "лук репчатый", 1.4, 0, 8.1, 0.1, 0.8, 10.0, 41), (65070, "свекла", 1.5, 0.1, 8.7, 0.1, 1.4, 10.0, 42),
    (67550, "кукуруза (конс.)", 2.2, 0.4, 3.2, 8.0, 0.7, 5.0, 58),
    (70000, "яблоко", 0.4, 0.4, 9.0, 0.8, 2.2, 10.0, 47), (70010, "банан", 1.5, 0.2, 19.0, 2.0, 0.6, 10.0, 95),
    (70020, "апельсин", 0.9, 0.2, 8.1, 0, 0.3, 60.0, 43), (70030, "клубника", 0.8, 0.4, 6.2, 0.1, 1.2, 60.0, 41),
    (72000, "сок яблочный", 0.5, 0.1, 9.1, 0, 0.3, 2.0, 46), (72010, "компот из яблок", 0.2, 0, 14.0, 0, 0.3, 1.0, 60),
    (80000, "шоколад молочный", 6.9, 35.7, 51.3, 3.1, 2.3, 0, 550), (80010, "зефир", 0.8, 0.1, 78.3, 0, 0.6, 0, 326),
    (80020, "мед", 0.8, 0, 80.3, 0, 0.8, 2.0, 329),
    (89000, "семечки подсолнечника", 20.7, 52.9, 2.0, 3.4, 6.1, 0, 578), (89010, "чипсы картофельные", 5.5, 30.0, 1.0, 52.0, 1.2, 10.0, 520),
]

DISH_CATEGORIES = [
    ("первые блюда", 1000, 1990, 1), ("супы", 1000, 1490, 2), ("борщи и щи", 1500, 1990, 2),
    ("вторые блюда", 2000, 2990, 1), ("мясные блюда", 2000, 2490, 2), ("рыбные блюда", 2500, 2990, 2),
    ("гарниры", 3000, 3990, 1),
    ("салаты", 4000, 4990, 1), ("овощные салаты", 4000, 4490, 2), ("салаты с мясом", 4500, 4990, 2),
    ("выпечка и десерты", 5000, 5990, 1),
]

# (id, name, structure, proteins, fats, monosacchar, starch, iron, vitamin C, energy, portion weight)
DISHES = [
    (1000, "суп куриный с лапшой", "курица 80г; макароны 30г; морковь 20г; лук репчатый 10г; вода 260г.", 3.9, 2.6, 0.5, 4.7, 0.3, 0.6, 60, 400),
    (1010, "суп гороховый", "горох 40г; картофель 80г; морковь 20г; лук репчатый 10г; вода 250г.", 3.2, 1.5, 0.8, 8.6, 0.6, 2.0, 61, 400),
    (1500, "борщ", "свекла 60г; капуста белокочанная 60г; картофель 50г; морковь 20г; говядина 50г; вода 160г.", 2.2, 2.0, 2.5, 2.3, 0.5, 6.0, 46, 400),
    (1510, "щи из свежей капусты", "капуста белокочанная 100г; картофель 50г; морковь 20г; говядина 50г; вода 180г.", 2.0, 1.9, 1.7, 1.9, 0.4, 9.0, 36, 400),
    (2000, "котлеты говяжьи", "говядина 80г; батон нарезной 20г; лук репчатый 10г; яйцо куриное 10г.", 14.6, 11.8, 0.8, 9.9, 2.0, 0, 204, 100),
    (2010, "гуляш из говядины", "говядина 100г; лук репчатый 20г; помидор 20г; сметана 20% 10г.", 16.4, 11.5, 2.4, 0.3, 2.2, 3.0, 181, 150),
    (2500, "треска запеченная", "треска 150г; сметана 20% 20г; лук репчатый 10г.", 13.7, 3.1, 0.8, 0, 0.6, 1.4, 85, 150),
    (3000, "картофельное пюре", "картофель 150г; молоко 3,2% 30г; масло сливочное 5г.", 2.0, 2.7, 1.7, 12.1, 0.7, 12.0, 80, 200),
    (3010, "гречка отварная", "гречневая крупа 70г; вода 140г.", 4.2, 1.1, 0.4, 18.4, 2.2, 0, 104, 200),
    (3020, "рис отварной", "рис 70г; вода 140г.", 2.3, 0.3, 0.2, 23.8, 0.3, 0, 108, 200),
    (4000, "салат из свежих овощей", "огурец 60г; помидор 60г; лук репчатый 10г; сметана 20% 20г.", 1.2, 2.9, 2.9, 0.2, 0.7, 15.0, 42, 150),
    (4010, "винегрет", "свекла 40г; картофель 40г; морковь 20г; огурцы консервированные 20г; масло растительное 10г.", 1.6, 10.0, 4.6, 5.6, 0.8, 8.0, 130, 150),
    (4500, "оливье", "картофель 40г; колбаса докторская 30г; яйцо куриное 20г; зеленый горошек (конс.) 15г; огурцы консервированные 15г; майонез 20г.", 5.5, 16.5, 1.1, 6.5, 0.9, 4.0, 198, 150),
    (5000, "сырники", "творог 9% 100г; яйцо куриное 20г; мука 15г; сахар 10г.", 15.1, 8.2, 9.4, 10.1, 0.8, 0.3, 218, 150),
    (5010, "блины", "молоко 3,2% 100г; мука 50г; яйцо куриное 25г; сахар 5г; масло растительное 5г.", 6.1, 6.3, 6.0, 24.2, 0.8, 0.5, 187, 150),
]


def norms():
    """Daily energy (kcal) per sex, activity group and age range; 12% protein, 30% fat, 10% sugars, 48% starch."""
    ages = [(18, 29), (30, 39), (40, 60)]
    energy = {0: [(2450, 2300, 2100), (2800, 2650, 2500), (3300, 3150, 2950), (3850, 3600, 3400), (4200, 3950, 3750)],
              1: [(2000, 1900, 1800), (2200, 2150, 2100), (2600, 2550, 2500), (3050, 2950, 2850), (3400, 3300, 3200)]}
    for sex in (0, 1):
        for group, row in enumerate(energy[sex], 1):
            for (early, finite), kcal in zip(ages, row):
                yield (sex, group, early, finite, round(kcal * .12 / 4), round(kcal * .30 / 9),
                       round(kcal * .10 / 4), round(kcal * .48 / 4))


def main():
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    if os.path.exists(OUT):
        os.remove(OUT)
    db = sqlite3.connect(OUT)
    db.executescript(SCHEMA)
    for table, rows in (("Food_category", FOOD_CATEGORIES), ("Dishes_category", DISH_CATEGORIES)):
        db.executemany("INSERT INTO %s (Name, Code_first, Code_last, Level) VALUES (?,?,?,?)" % table, rows)
    db.executemany("INSERT INTO Food (_id, Name, Proteins, Fats, monosacchar, starch, iron, VitaminC, Energy)"
                   " VALUES (?,?,?,?,?,?,?,?,?)", FOODS)
    db.executemany("INSERT INTO Dishes (_id, Name, Structure, Proteins, Fats, monosacchar, starch, iron, VitaminC,"
                   " Energy, Weight, PhaseInd) VALUES (?,?,?,?,?,?,?,?,?,?,?,0)", DISHES)
    db.executemany("INSERT INTO Norms (Sex, Group_activity, Early_age, Finite_age, Proteins, Fats, monosacchar,"
                   " starch) VALUES (?,?,?,?,?,?,?,?)", norms())
    db.execute("PRAGMA user_version = 4")
    db.commit()
    db.execute("VACUUM")
    db.close()


if __name__ == "__main__":
    main()

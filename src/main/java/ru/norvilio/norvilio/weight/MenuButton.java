package ru.norvilio.norvilio.weight;

//кнопка меню каталога; KatalogFragment держит их список, но пока не заполняет
public class MenuButton {
}

package com.beldario.appid1427.helper;

/**
 * SubActivity implements both methods; its loadLeftMenu is empty.
 */
public interface SubInterface {
    //загружаем боковое меню
    public void loadLeftMenu();
    //подготавливаем задание названия для придачи каждой activity
    public void setActionBarTitle();
}

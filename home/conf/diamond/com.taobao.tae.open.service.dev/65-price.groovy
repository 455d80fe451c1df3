// An open service of site 65, in Groovy: a module calls $openService->get('price')->discounted(...).
def discounted(price, percent) {
    price * (100 - percent) / 100
}
